package com.zendanix.doit.helper;

import android.content.Context;

import com.sm.lib.prefs.PreferenceUtils;
import com.sm.lib.ui.Logger;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

/**
 * 推送助手
 */
public class PushHelper {
    /**
     * 注册信鸽推送
     */
    public static void initXGPush(final Context context) {
        XGPushConfig.enableDebug(context, true);
        XGPushManager.setTag(context, "SM_LOG");
        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Logger.debug("注册成功，设备token为：" + data);
                PreferenceUtils.putString(context, "xgToken", String.valueOf(data));
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Logger.debug("注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
    }
}
