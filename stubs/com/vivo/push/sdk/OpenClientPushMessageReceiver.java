// Stand-in for the vivo push SDK (not served): the base receiver that turns the SDK's broadcasts into callbacks.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    /**
     * Extra method: "on_reg_id" (registered: reg_id) or "on_notification_clicked" (title, content,
     * skip_content).
     */
    public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String method = intent.getStringExtra("method");
        if ("on_reg_id".equals(method)) {
            onReceiveRegId(context, intent.getStringExtra("reg_id"));
        } else if ("on_notification_clicked".equals(method)) {
            onNotificationMessageClicked(context, new UPSNotificationMessage(intent.getStringExtra("title"),
                    intent.getStringExtra("content"), intent.getStringExtra("skip_content")));
        }
    }

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage message);

    public abstract void onReceiveRegId(Context context, String regId);
}
