// Stand-in for the Meizu push SDK (not served): the base receiver that turns the SDK's broadcasts into callbacks.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    /**
     * Extra method: "message" (a pass-through message: content), or "notification_arrived",
     * "notification_clicked", "notification_deleted" (a notification: title, content,
     * self_define_content).
     */
    public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
    /** Registered: extra push_id. */
    public static final String ACTION_REGISTER_FEEDBACK = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";

    /**
     * This stub's onReceive never calls the unregister, switch-status, tag, alias,
     * notification-builder or three-argument onMessage callbacks. The Meizu SDK reports those
     * results and messages through them, but overriding them has no effect here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_REGISTER_FEEDBACK.equals(intent.getAction())) {
            String pushId = intent.getStringExtra("push_id");
            onRegister(context, pushId);
            onRegisterStatus(context, new RegisterStatus(pushId));
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            String method = intent.getStringExtra("method");
            MzPushMessage message = new MzPushMessage(intent.getStringExtra("title"),
                    intent.getStringExtra("content"), intent.getStringExtra("self_define_content"));
            if ("message".equals(method)) {
                onMessage(context, intent);
                onMessage(context, intent.getStringExtra("content"));
            } else if ("notification_arrived".equals(method)) {
                onNotificationArrived(context, message);
            } else if ("notification_clicked".equals(method)) {
                onNotificationClicked(context, message);
            } else if ("notification_deleted".equals(method)) {
                onNotificationDeleted(context, message);
            }
        }
    }

    public void onRegister(Context context, String pushId) {
    }

    public void onMessage(Context context, String message) {
    }

    public void onMessage(Context context, String message, String platformExtra) {
    }

    public void onMessage(Context context, Intent intent) {
    }

    public void onUnRegister(Context context, boolean success) {
    }

    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }

    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
    }

    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
    }

    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    }

    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    }

    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
    }

    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
    }

    public void onNotificationDeleted(Context context, MzPushMessage mzPushMessage) {
    }

    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
    }

    public void onNotifyMessageArrived(Context context, String message) {
    }
}
