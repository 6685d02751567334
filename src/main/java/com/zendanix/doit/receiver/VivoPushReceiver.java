/*
 * Connects Vivo push callbacks to PushHelper: a tapped notification's skip content goes to
 * handlePushContent, and a received registration id becomes PushHelper.pushToken.
 */
package com.zendanix.doit.receiver;

import android.content.Context;

import com.zendanix.doit.helper.PushHelper;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        String content = message.getSkipContent();
        PushHelper.handlePushContent(content);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
       // Stored as given, with no null or empty check.
       PushHelper.pushToken = regId;
    }
}
