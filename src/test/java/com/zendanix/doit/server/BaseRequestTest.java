/*
 * Checks that SimpleRequest sends each kind of failure to the matching listener callback, and that
 * the callback runs on the main looper's thread. Each test calls send, which records the
 * callback's name and thread, blocks until a callback arrives and checks the thread; the test then
 * checks the name.
 */
package com.zendanix.doit.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.sm.lib.request.HttpClientProvider;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.request.SimpleRequest;
import com.zendanix.doit.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BaseRequest's error paths, each delivered on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {
    /**
     * One-slot arrays let the anonymous listener write values that the test thread then reads.
     * Only the latest callback is kept.
     */
    private final String[] callback = new String[1];
    private final Thread[] thread = new Thread[1];

    @Before
    public void setUp() {
        TestBackend.start();
    }

    private void send(String url) {
        SimpleRequest.send(url, "{}", new RequestListeners.Listener() {
            @Override public void onFailure(Exception e) { record("onFailure"); }
            @Override public void onError(Exception e) { record("onError"); }
            @Override public void onSuccess(String data) { record("onSuccess"); }
        });
        // Blocks until some callback has fired. Without this wait the checks below would read
        // nulls.
        TestBackend.waitFor(() -> callback[0] != null);
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
    }

    private void record(String name) {
        callback[0] = name;
        thread[0] = Thread.currentThread();
    }

    @Test
    public void httpErrorStatusGoesToOnFailure() {
        send("https://api.example/habit/no/such_endpoint");
        assertEquals("onFailure", callback[0]);
    }

    @Test
    public void noServerGoesToOnError() {
        // Points the client at loopback port 1, so the request fails at connection time instead of
        // getting back an HTTP status.
        System.setProperty(HttpClientProvider.SERVER_PROPERTY, "http://127.0.0.1:1");
        send("https://api.example/habit/account/login");
        assertEquals("onError", callback[0]);
    }
}
