// Stand-in for the Tencent XG push SDK (not served): registration and tags, answered on this device.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

    /**
     * Tags set on this device, kept in the SDK's own preferences.
     */
    public static void setTag(Context context, String tag) {
        prefs(context).edit().putString("tag", tag).apply();
    }

    /**
     * Gives this device its token (made once, then kept) and answers on the main thread through
     * the callback, as the SDK does after its server round trip.
     */
    public static void registerPush(Context context, final XGIOperateCallback callback) {
        SharedPreferences sp = prefs(context);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "")
                    + Long.toHexString(System.currentTimeMillis());
            sp.edit().putString("token", token).apply();
        }
        final String result = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result, 0);
                }
            }
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("tpush.stand-in", Context.MODE_PRIVATE);
    }
}
