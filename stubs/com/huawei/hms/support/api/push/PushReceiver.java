// Stand-in for the Huawei HMS push SDK (not served): the base receiver that turns the SDK's broadcasts into callbacks.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {
    /** The token: extra device_token (UTF-8 bytes), belongId. */
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    /** A pass-through message: extra msg_data (bytes). */
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    /** A notification or its button clicked: extras event (an Event name, NOTIFICATION_OPENED if absent), pushNotifyId, pushMsg. */
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
    /** The push connection state: extra push_state (boolean). */
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        try {
            if (ACTION_REGISTRATION.equals(action)) {
                byte[] token = intent.getByteArrayExtra("device_token");
                onToken(context, token == null ? null : new String(token, "UTF-8"), extras);
            } else if (ACTION_RECEIVE.equals(action)) {
                onPushMsg(context, intent.getByteArrayExtra("msg_data"), extras);
            } else if (ACTION_CLICK.equals(action)) {
                String event = intent.getStringExtra("event");
                onEvent(context, event == null ? Event.NOTIFICATION_OPENED : Event.valueOf(event), extras);
            } else if (ACTION_PUSH_STATE.equals(action)) {
                onPushState(context, intent.getBooleanExtra("push_state", false));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onPushState(Context context, boolean pushState) {
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
