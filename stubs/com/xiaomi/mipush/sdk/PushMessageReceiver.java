// Stand-in for the Xiaomi push SDK (not served): the base receiver that turns the SDK's broadcasts into callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    /**
     * A message (extras content, topic, alias, user_account; boolean notified: true when the user
     * clicked its notification, false for a pass-through message), or a command result (extras
     * command, command_arguments as a string list, long result_code).
     */
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    /** A notification message reached the notification bar: the message extras as above. */
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    /** A command that failed: the command extras as above. */
    public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("command")) {
            MiPushCommandMessage command = new MiPushCommandMessage();
            command.command = intent.getStringExtra("command");
            command.commandArguments = intent.getStringArrayListExtra("command_arguments");
            command.resultCode = intent.getLongExtra("result_code", 0);
            if ("register".equals(command.command)) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
            return;
        }
        MiPushMessage message = new MiPushMessage();
        message.content = intent.getStringExtra("content");
        message.topic = intent.getStringExtra("topic");
        message.alias = intent.getStringExtra("alias");
        message.userAccount = intent.getStringExtra("user_account");
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if (intent.getBooleanExtra("notified", false)) {
            onNotificationMessageClicked(context, message);
        } else {
            onReceivePassThroughMessage(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
