// Stand-in for the Tencent XG push SDK (not served): the base receiver that turns the SDK's broadcasts into callbacks.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    /** A pass-through message: extras title, content, custom_content. */
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    /** An operation's result: extra feedback_type (one of the TYPE_ values), error_code and the values below. */
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    public static final int TYPE_REGISTER = 1;   // token
    public static final int TYPE_UNREGISTER = 2;
    public static final int TYPE_SET_TAG = 3;    // tag
    public static final int TYPE_DELETE_TAG = 4; // tag
    public static final int TYPE_CLICKED = 5;    // msg_id, title, content, custom_content
    public static final int TYPE_SHOWED = 6;     // msg_id, title, content, custom_content

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            XGPushTextMessage message = new XGPushTextMessage();
            message.title = intent.getStringExtra("title");
            message.content = intent.getStringExtra("content");
            message.customContent = intent.getStringExtra("custom_content");
            onTextMessage(context, message);
        } else if (ACTION_FEEDBACK.equals(intent.getAction())) {
            int errorCode = intent.getIntExtra("error_code", 0);
            switch (intent.getIntExtra("feedback_type", 0)) {
                case TYPE_REGISTER:
                    // Only the token is filled in here. The SDK's register result also carries
                    // other values, such as the account and the device id.
                    XGPushRegisterResult result = new XGPushRegisterResult();
                    result.token = intent.getStringExtra("token");
                    onRegisterResult(context, errorCode, result);
                    break;
                case TYPE_UNREGISTER:
                    onUnregisterResult(context, errorCode);
                    break;
                case TYPE_SET_TAG:
                    onSetTagResult(context, errorCode, intent.getStringExtra("tag"));
                    break;
                case TYPE_DELETE_TAG:
                    onDeleteTagResult(context, errorCode, intent.getStringExtra("tag"));
                    break;
                case TYPE_CLICKED:
                    XGPushClickedResult clicked = new XGPushClickedResult();
                    clicked.msgId = intent.getLongExtra("msg_id", 0);
                    clicked.title = intent.getStringExtra("title");
                    clicked.content = intent.getStringExtra("content");
                    clicked.customContent = intent.getStringExtra("custom_content");
                    onNotifactionClickedResult(context, clicked);
                    break;
                case TYPE_SHOWED:
                    XGPushShowedResult showed = new XGPushShowedResult();
                    showed.msgId = intent.getLongExtra("msg_id", 0);
                    showed.title = intent.getStringExtra("title");
                    showed.content = intent.getStringExtra("content");
                    showed.customContent = intent.getStringExtra("custom_content");
                    onNotifactionShowedResult(context, showed);
                    break;
                default:
                    break;
            }
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
