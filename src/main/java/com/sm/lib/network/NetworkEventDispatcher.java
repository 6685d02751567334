/*
 * Lazily created singleton that relays NetworkMonitor's change and loss events to every
 * NetworkListener in its list, in list order.
 */
package com.sm.lib.network;

import java.util.ArrayList;
import java.util.List;

public class NetworkEventDispatcher {
    private static volatile NetworkEventDispatcher instance;
    private List<NetworkListener> listeners = new ArrayList<>();

    private NetworkEventDispatcher() {
    }

    public static NetworkEventDispatcher getInstance() {
        if (instance == null) {
            synchronized (NetworkEventDispatcher.class) {
                if (instance == null) {
                    instance = new NetworkEventDispatcher();
                }
            }
        }
        return instance;
    }

    public void addListener(NetworkListener listener) {
        listeners.add(listener);
    }

    public void notifyNetworkChanged(String networkType) {
        // The size is read once before the loop, and null entries are skipped, so one null
        // listener never stops delivery to the ones after it.
        for (int i = 0, size = listeners.size(); i < size; i++) {
            NetworkListener listener = listeners.get(i);
            if (listener != null) {
                listener.onNetworkChanged(networkType);
            }
        }
    }

    public void notifyNetworkLost() {
        for (int i = 0, size = listeners.size(); i < size; i++) {
            NetworkListener listener = listeners.get(i);
            if (listener != null) {
                listener.onNetworkLost();
            }
        }
    }
}
