package com.zendanix.doit.receiver;

import android.content.Context;

import b.g.a.e.c_2;

import com.zendanix.doit.util.PushHelper;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

/**
 * Stores the registration id as the push token and forwards the content of a clicked notification.
 */
public class VivoPushReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, c_2 message) {
        String content = message.e();
        PushHelper.handlePushContent(content);
    }

    /**
     * The registration id replaces any token that an earlier receiver stored.
     */
    @Override
    public void onReceiveRegId(Context context, String s) {
       PushHelper.pushToken = s;
    }
}
