/*
 * Keeps one static Toast so a new message replaces the old one instead of queueing behind it.
 */
package com.sm.lib.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * description：单例Toast, 新的显示前取消旧的
 * <p>
 */
public class ToastUtils {

    private static Toast toast;

    public static void showToast(Context context, int resId){
        showToastInternal(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, String text){
        showToastInternal(context, text, Toast.LENGTH_LONG);
    }

    private static void showToastInternal(Context context, String text, int duration){
        // Cancels the previous toast before the field is overwritten; cancelToast leaves the field
        // set, so cancelling again is harmless.
        cancelToast();
        toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    public static void cancelToast(){
        if (toast != null) {
            toast.cancel();
        }
    }
}
