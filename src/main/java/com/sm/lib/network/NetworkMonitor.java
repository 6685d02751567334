/*
 * Tracks whether the device is on Wi-Fi, on mobile data or offline, and forwards each change to
 * NetworkEventDispatcher. register caches the ConnectivityManager. From API 21 it subscribes
 * networkCallback, and older releases get a CONNECTIVITY_ACTION broadcast receiver instead.
 * onAvailable names the network and records it in availableNetworks, while onLost empties that
 * list and schedules a recheck 1.5 s later. The callback and the delayed task share
 * currentNetworkType and availableNetworks, and listeners hear only about real changes of the
 * name.
 */
package com.sm.lib.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import com.sm.lib.thread.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public class NetworkMonitor {
    /**
     * Volatile so the double-checked lazy creation in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile NetworkMonitor instance;
    private ConnectivityManager connectivityManager;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            // The name comes from whether the active network is metered, not from the network
            // passed in: a metered one is reported as "Mobile" and any other as "WiFi".
            String networkName = connectivityManager.isActiveNetworkMetered() ? "Mobile" : "WiFi";
            // Runs on the connectivity thread, so the state shared with the main-thread recheck is
            // changed under the monitor's lock.
            synchronized (NetworkMonitor.this) {
                // Listeners are notified only on a change, so a second onAvailable for the same
                // kind of network sends nothing.
                if (!networkName.equals(currentNetworkType)) {
                    currentNetworkType = networkName;
                    NetworkEventDispatcher.getInstance().notifyNetworkChanged(currentNetworkType);
                }
                if (!availableNetworks.contains(networkName)) {
                    availableNetworks.add(networkName);
                }
            }
        }

        @Override
        public void onLost(Network network) {
            scheduleNetworkCheck();
        }
    };
    /**
     * Starts as "None", so the first onAvailable always produces a notification.
     */
    private String currentNetworkType = "None";
    /**
     * Names seen since the last loss, without duplicates; scheduleNetworkCheck empties it.
     */
    private List<String> availableNetworks = new ArrayList<>();
    private NetworkChangeReceiver changeReceiver = new NetworkChangeReceiver();

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before any callback fires, because both callback paths read connectivityManager.
     * Later calls keep the first manager but register the callback or receiver again.
     */
    public void register(Context context) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            registerNetworkCallback();
        } else {
            context.registerReceiver(changeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private void registerNetworkCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && connectivityManager != null) {
            // Matches networks with internet capability that run over Wi-Fi or cellular, so other
            // transports never reach networkCallback.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .build();
            connectivityManager.registerNetworkCallback(request, networkCallback);
        }
    }

    private synchronized void scheduleNetworkCheck() {
        // Clearing before the delay means an onAvailable arriving within the 1500 ms refills the
        // list, and then no loss is reported.
        availableNetworks.clear();
        ThreadManager.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: on "WiFi", Wi-Fi drops, and 1.5 s later the active network is cellular;
                // the name becomes "Mobile", listeners get notifyNetworkChanged("Mobile"), and the
                // list holds one entry, so no loss follows.
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                synchronized (NetworkMonitor.this) {
                    if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                        String networkName = activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI ? "WiFi" : "Mobile";
                        if (!networkName.equals(currentNetworkType)) {
                            currentNetworkType = networkName;
                            NetworkEventDispatcher.getInstance().notifyNetworkChanged(currentNetworkType);
                        }
                        if (!availableNetworks.contains(networkName)) {
                            availableNetworks.add(networkName);
                        }
                    }
                    // Loss is reported only when neither the recheck nor any onAvailable during
                    // the delay found a network; it is reported even if the type was already
                    // "None".
                    if (availableNetworks.size() == 0) {
                        currentNetworkType = "None";
                        NetworkEventDispatcher.getInstance().notifyNetworkLost();
                    }
                }
            }
        }, 1500);
    }
}
