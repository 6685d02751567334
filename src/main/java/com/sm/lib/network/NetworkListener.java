/*
 * Receives network-name changes and losses fanned out by NetworkEventDispatcher.
 */
package com.sm.lib.network;

public interface NetworkListener {
    void onNetworkChanged(String networkName);

    void onNetworkLost();
}
