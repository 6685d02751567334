/*
 * Meizu push receiver in which only two callbacks act: onRegisterStatus stores the push id as
 * PushHelper.pushToken, and onNotificationClicked forwards the message's self-defined content to
 * PushHelper.handlePushContent. Every other override has an empty body, so those events are
 * dropped here.
 */
package com.zendanix.doit.receiver;

import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.zendanix.doit.helper.PushHelper;

public class MeizuPushReceiver extends MzPushMessageReceiver {

    @Override
    @Deprecated
    public void onRegister(Context context, String pushId) {
    }

    /**
     * None of the three onMessage overloads does anything, so messages that arrive through them
     * never reach PushHelper.
     */
    @Override
    public void onMessage(Context context, String s) {
    }

    @Override
    public void onMessage(Context context, String s, String s1) {

    }

    @Override
    public void onMessage(Context context, Intent intent) {
    }

    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean success) {
    }

    /**
     * Push switch changes are ignored, so PushHelper is not told when push is turned on or off.
     */
    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }

    /**
     * The push id is copied without checking registerStatus for a failure code, so whatever
     * getPushId returns replaces the token.
     */
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        //  设置push token
        PushHelper.pushToken = registerStatus.getPushId();
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {

    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {

    }

    /**
     * Arrival is ignored; content is only handled once the user taps the notification.
     */
    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {

    }

    /**
     * The self-defined content string is passed on unchecked, so handlePushContent sees whatever
     * the notification carried, null included.
     */
    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        // 通知栏消息点击事件
        PushHelper.handlePushContent(mzPushMessage.getSelfDefineContentString());
    }

    @Override
    public void onNotificationDeleted(Context context, MzPushMessage mzPushMessage) {
    }

    /**
     * The builder is left as the SDK passes it in, so notification appearance is not customised
     * here.
     */
    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
    }

    @Override
    public void onNotifyMessageArrived(Context context, String s) {

    }
}
