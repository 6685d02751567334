/*
 * Builds a JSON POST for the url that the subclass's encodeUrl returns and runs it asynchronously
 * on the client's own threads. Every outcome reaches the listener on the main thread through one
 * Handler. A 2xx reply goes to onSuccess with its body read as a string. Any other status goes to
 * onFailure as an IOException naming the code. A url that cannot be parsed, or a transport or read
 * error, goes to onError.
 */
package com.sm.lib.request;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POSTs JSON to a url and reports the reply on the main thread: onSuccess with the body of a 2xx
 * reply, onFailure for an HTTP error status, onError when the request could not be made.
 */
public abstract class BaseRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread even though OkHttp
     * calls back on its worker threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BaseRequest(OkHttpClient client) {
        // A null client falls back to the app-wide client from HttpClientProvider.
        this.client = client != null ? client : HttpClientProvider.getClient();
    }

    protected abstract String encodeUrl(String url);

    protected abstract String decodeUrl(String url);

    public void request(String url, String postData, boolean report, final RequestListeners.Listener listener) {
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a url it cannot parse, such
            // as one without an http or https scheme. That case goes to onError with no network
            // call. A null postData is sent as an empty JSON body.
            request = new Request.Builder().url(encodeUrl(url))
                    .post(RequestBody.create(JSON, postData == null ? "" : postData)).build();
        } catch (final IllegalArgumentException e) {
            deliver(listener, e, false);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, e, false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        // The body is read on the OkHttp thread because reading may block, and it
                        // must finish before the finally block closes the response.
                        final String body = response.body().string();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSuccess(body);
                                }
                            }
                        });
                    } else {
                        // A non-2xx reply such as 404 reaches onFailure as IOException "HTTP 404",
                        // and its body is not read.
                        deliver(listener, new IOException("HTTP " + response.code()), true);
                    }
                } catch (IOException e) {
                    deliver(listener, e, false);
                } finally {
                    // Releases the connection whichever branch ran.
                    response.close();
                }
            }
        });
    }

    private void deliver(final RequestListeners.Listener listener, final Exception e, final boolean failure) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null listener is allowed, and the outcome is then dropped.
                if (listener == null) {
                    return;
                }
                if (failure) {
                    listener.onFailure(e);
                } else {
                    listener.onError(e);
                }
            }
        });
    }
}
