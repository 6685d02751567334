/*
 * Receives the broadcast callbacks from the Tencent XG push SDK for registration, tag changes,
 * text messages, and notifications being shown or clicked. Each callback only writes a debug line
 * through Logger; no callback keeps state or starts other work.
 */
package com.zendanix.doit.receiver;

import android.content.Context;

import com.sm.lib.ui.Logger;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * 信鸽推送广播接收器
 */
public class XinGeReceiver extends XGPushBaseReceiver {

    @Override
    public void onRegisterResult(final Context context, int errorCode, final XGPushRegisterResult message) {
        // errorCode is not logged; only the string form of the register result is.
        Logger.debug("onRegisterResult:" + message.toString());
    }

    @Override
    public void onUnregisterResult(Context context, int i) {
        // The int result code is ignored here and in both tag callbacks.
        Logger.debug("onUnregisterResult:");
    }

    @Override
    public void onSetTagResult(Context context, int i, String s) {
        Logger.debug("onSetTagResult:" + s);
    }

    @Override
    public void onDeleteTagResult(Context context, int i, String s) {
        Logger.debug("onDeleteTagResult:" + s);
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        Logger.debug("onTextMessage:" + xgPushTextMessage.toString());
    }

    @Override
    public void onNotifactionClickedResult(final Context context, XGPushClickedResult xingeMessage) {
        if (xingeMessage != null) {
            Logger.debug("App start from XinGePush result:" + xingeMessage.toString());
        }
        Logger.debug("XG push onNotifactionClickedResult:" + xingeMessage.toString());
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        // Only the string form of the showed result is logged; this code displays nothing.
        Logger.debug("XG push onNotifactionShowedResult:" + xgPushShowedResult.toString());
    }
}
