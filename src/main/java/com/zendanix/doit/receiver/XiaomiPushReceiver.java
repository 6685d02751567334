/*
 * Receives Xiaomi push callbacks and keeps the latest message and command details in instance
 * fields. Pass-through arrivals, notification arrivals and notification clicks all record the
 * content plus its first non-empty target (topic, then alias, then user account). Only a click
 * forwards content to PushHelper.handlePushContent. Successful command results, those with result
 * code 0, update regId, alias, topic or the accept-time window. The register result also publishes
 * regId as PushHelper.pushToken, or calls PushHelper.handleRegisterFailure when it fails.
 */
package com.zendanix.doit.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.zendanix.doit.helper.PushHelper;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaomiPushReceiver extends PushMessageReceiver {

    /**
     * The fields below are written by the callbacks; a value is replaced only when a later message
     * or successful command supplies it.
     */
    private String userAccount;
    private String regId;
    private String topic;
    private String alias;
    private String content;
    private String acceptTimeStart;
    private String acceptTimeEnd;
    private long lastTimestamp = -1;

    /**
     * 透传消息到达设备后的回调函数
     *
     * @param context 透传消息到达设备后的上下文环境
     * @param message 透传消息
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        content = message.getContent();
        // Only the first non-empty target is saved; a message with both a topic and an alias sets
        // topic and leaves alias unchanged.
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            userAccount = message.getUserAccount();
        }
    }

    /**
     * 接收通知栏消息到达的回调函数
     *
     * @param context 通知消息到达的上下文状态
     * @param message 通知消息
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Same recording as for pass-through messages; an arrival never forwards content.
        content = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            userAccount = message.getUserAccount();
        }
    }

    /**
     * 接收通知栏消息点击的回调函数
     *
     * @param context 通知栏消息点击事件的上下文环境
     * @param message 通知栏消息
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        content = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            userAccount = message.getUserAccount();
        }
        // A null content is not forwarded, but an empty string still is.
        if (content != null) {
            PushHelper.handlePushContent(content);
        }

    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The arguments are null when the list is missing or too short; a list with one entry
        // gives cmdArg1 a value and cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Result code 0 is success; any other code leaves every field unchanged for that
            // command.
            if (message.getResultCode() == 0) {// 注册成功
                regId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                alias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                alias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                topic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                topic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0) {
                acceptTimeStart = cmdArg1;
                acceptTimeEnd = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Only "register" is handled here; the argument parsing mirrors onCommandResult.
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {// 注册成功
                regId = cmdArg1;
                // The token is published only on success, so a failed registration keeps any
                // earlier PushHelper.pushToken.
                PushHelper.pushToken = regId;
            } else {
                // The context is passed so PushHelper can react to the failure, for example by
                // retrying registration.
                PushHelper.handleRegisterFailure(context);
            }
        }
    }
}
