/*
 * Checks that the application's connectivity callback turns Android network events into
 * NetworkListener calls on the NetworkEventDispatcher singleton. The helpers set Robolectric's
 * active network info and then invoke each registered callback's onAvailable or onLost, the way
 * the system would. Losses are reported only after a wait, so the test advances the main looper by
 * set amounts and records what one listener hears in order.
 */
package com.zendanix.doit.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.sm.lib.network.NetworkEventDispatcher;
import com.sm.lib.network.NetworkListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** J39: the network state (as NetworkMonitor's listeners hear it) follows connectivity changes. */
@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
    private final List<String> heard = new ArrayList<>();
    private ShadowConnectivityManager scm;

    /**
     * Marks a connected network of the given type as active, then reports it as available; the
     * network id is type + 1, so WiFi (type 1) gives id 2.
     */
    private void available(int type) {
        scm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        Network network = ShadowNetwork.newInstance(type + 1);
        for (ConnectivityManager.NetworkCallback callback : scm.getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
    }

    /**
     * The active info is set before onLost so the callback sees what is still connected: null for
     * nothing, or another network. waitMs of looper time then lets a delayed loss report run or
     * not.
     */
    private void lost(NetworkInfo active, long waitMs) {
        scm.setActiveNetworkInfo(active);
        for (ConnectivityManager.NetworkCallback callback : scm.getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(1));
        }
        ShadowLooper.idleMainLooper(waitMs, TimeUnit.MILLISECONDS);
    }

    @Test
    public void stateFollowsConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        scm = shadowOf(cm);
        // SmApplication registered the monitor's callback at start
        assertEquals(1, scm.getNetworkCallbacks().size());
        NetworkListener listener = new NetworkListener() {
            @Override public void onNetworkChanged(String name) { heard.add(name); }
            @Override public void onNetworkLost() { heard.add("lost"); }
        };
        NetworkEventDispatcher.getInstance().addListener(listener);
        lost(null, 1500);                                  // nothing comes back within 1.5 s
        available(ConnectivityManager.TYPE_WIFI);
        available(ConnectivityManager.TYPE_WIFI);          // same kind: no news
        lost(null, 1000);
        available(ConnectivityManager.TYPE_WIFI);          // back within the wait: no loss
        // Together with the 1000 ms inside the lost call, 2000 ms pass after the loss, beyond the
        // 1500 ms that produced "lost" before, so no loss report is still pending.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // A loss while a mobile network is still active is heard as a change to "Mobile", not as
        // "lost".
        lost(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED), 1500);
        // Trace: "lost" from the first 1.5 s wait, one "WiFi" for the two WiFi arrivals, nothing
        // for the short loss, and "Mobile" for the last loss.
        assertEquals(Arrays.asList("lost", "WiFi", "Mobile"), heard);
    }
}
