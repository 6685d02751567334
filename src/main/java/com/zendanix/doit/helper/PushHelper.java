/*
 * Wraps Tencent XG push registration and holds at most one pending Intent carrying a page route
 * from a push. handlePushContent or handleIntent stores the Intent. The caller reads it with
 * getPendingIntent once the home screen can act, and dispatch clears it and opens the route.
 */
package com.zendanix.doit.helper;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;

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
     * 推送内容在Intent中的键；内容为要打开的页面路由（如 /habit/index）
     */
    public static final String EXTRA_PUSH_CONTENT = "pushContent";

    /**
     * 厂商通道（小米、华为、魅族、vivo）最近一次下发的推送token
     */
    public static String pushToken;

    /**
     * 点击推送后待首页处理的Intent
     */
    private static Intent pendingIntent;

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
                // The token is stored under xgToken only on success; failures are just logged.
                PreferenceUtils.putString(context, "xgToken", String.valueOf(data));
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Logger.debug("注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
    }

    /**
     * 处理推送内容：记为待处理的Intent，首页打开时分发
     */
    public static void handlePushContent(String content) {
        pendingIntent = new Intent().putExtra(EXTRA_PUSH_CONTENT, content);
    }

    /**
     * 厂商通道注册失败，改用信鸽推送
     */
    public static void handleRegisterFailure(Context context) {
        initXGPush(context);
    }

    public static Intent getPendingIntent() {
        return pendingIntent;
    }

    public static void clearPendingIntent() {
        pendingIntent = null;
    }

    /**
     * 启动首页的Intent带有推送内容时先记下，未登录时登录后仍可分发
     */
    public static void handleIntent(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_PUSH_CONTENT)) {
            // Keeps the whole Intent, replacing any earlier pending one, and ignores intents
            // without the push extra.
            pendingIntent = intent;
        }
    }

    /**
     * 分发Intent：带有推送内容的打开内容所指的页面
     */
    public static void dispatch(Context context, Intent intent) {
        // Cleared first, so the same push is not handled again even when its content is not a
        // route.
        clearPendingIntent();
        String content = intent.getStringExtra(EXTRA_PUSH_CONTENT);
        // Only content starting with '/' is treated as a route: /habit/index opens that page,
        // while plain text is ignored.
        if (content != null && content.startsWith("/")) {
            ARouter.getInstance().build(content).navigation(context);
        }
    }
}
