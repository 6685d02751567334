/*
 * Receives Huawei push callbacks and turns each one into an Intent that dispatchIntent hands to
 * every registered IntentListener. Most callbacks send an "action.updateUI" intent whose "log"
 * extra describes the event. A new token is also stored in PushHelper.pushToken and sent first as
 * an "action.updateToken" intent. Notification events cancel the opened notification and pass the
 * payload to PushHelper.handlePushContent. The listener list is static, so it is shared by every
 * receiver instance and guarded by one lock object.
 */
package com.zendanix.doit.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.zendanix.doit.helper.PushHelper;

import java.util.ArrayList;
import java.util.List;

public class HuaweiPushReceiver extends PushReceiver {

    /**
     * dispatchIntent walks this list while holding lock, so any add or remove should also hold
     * lock or the loop can fail with ConcurrentModificationException.
     */
    private static List<IntentListener> listeners = new ArrayList<>();
    private static final Object lock = new Object();

    /**
     * Listeners run one after another on the caller's thread with lock held, so a slow listener
     * delays the rest; null entries are skipped rather than failing the loop.
     */
    private static void dispatchIntent(Intent intent) {
        synchronized (lock) {
            for (IntentListener listener : listeners) {
                if (listener != null) {
                    listener.onIntent(intent);
                }
            }
        }
    }

    //  透传消息的内容
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        // Any exception, including the NullPointerException from a null msg, becomes a log intent
        // with the exception message instead of leaving the callback.
        try {
            String content = new String(msg, "UTF-8");
            Intent intent = new Intent();
            intent.setAction("action.updateUI");
            intent.putExtra("log", "Receive a push pass message with the message:" + content);
            dispatchIntent(intent);
        } catch (Exception e) {
            String res =  "Receive push pass message, exception:" + e.getMessage();
            Intent intent = new Intent();
            intent.setAction("action.updateUI");
            intent.putExtra("log", res);
            dispatchIntent(intent);
        }
        return false;
    }

    //  连接状态
    @Override
    public void onPushState(Context context, boolean pushState) {
        Intent intent = new Intent();
        intent.setAction("action.updateUI");
        intent.putExtra("log", "The Push connection status is:" + pushState);
        dispatchIntent(intent);
    }

    //  token
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // The token is stored before either intent goes out, so listeners that read
        // PushHelper.pushToken already see the new value.
        PushHelper.pushToken = token;
        String belongId = extras.getString("belongId");
        String tokenUpdateAction = "action.updateToken";
        Intent intent = new Intent();
        intent.setAction(tokenUpdateAction);
        // The extra key is the action string itself, so listeners read the token with
        // getStringExtra("action.updateToken").
        intent.putExtra(tokenUpdateAction, token);
        dispatchIntent(intent);
        String res = "belongId is:" + belongId + " Token is:" + token;
        // A fresh Intent is built for the log so the token intent already handed to listeners is
        // not changed afterwards.
        intent = new Intent();
        intent.setAction("action.updateUI");
        intent.putExtra("log", res);
        dispatchIntent(intent);
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {

        Intent intent = new Intent();
        String action = "action.updateUI";
        intent.setAction(action);

        // notifyId stays 0 for events other than open and button click, and 0 means there is
        // nothing to cancel; such events log "notifyId:0".
        int notifyId = 0;
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
        // pushMsg is forwarded for every event type, not only for opens and clicks.
        String msg = extras.getString("pushMsg");
        PushHelper.handlePushContent(msg);
        String content = "Received event,notifyId:" + notifyId + " msg:" + msg;
        intent.putExtra("log", content);
        dispatchIntent(intent);
        // The base handler runs last, after the notification is cancelled and listeners are told.
        super.onEvent(context, event, extras);
    }

    public interface IntentListener {

        void onIntent(Intent intent);
    }
}
