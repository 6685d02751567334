/*
 * Before API 21, receives CONNECTIVITY_ACTION and tells NetworkEventDispatcher the name of the
 * active network ("WiFi" or "Mobile"), or that the network is lost.
 */
package com.sm.lib.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            NetworkEventDispatcher.getInstance().notifyNetworkChanged(
                    info.getType() == ConnectivityManager.TYPE_WIFI ? "WiFi" : "Mobile");
        } else {
            NetworkEventDispatcher.getInstance().notifyNetworkLost();
        }
    }
}
