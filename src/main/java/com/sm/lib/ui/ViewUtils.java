/*
 * Static helpers for views and resources. They show and hide the soft keyboard, read screen and
 * status bar sizes in pixels, match an 11-digit mobile number pattern and tint drawables.
 */
package com.sm.lib.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ViewUtils {

    public static void showKeyboard(View v) {
        if (v != null) {
            Context c = v.getContext();
            InputMethodManager inputManager = (InputMethodManager) c
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard up until it is explicitly hidden.
            if (inputManager != null) {
                // show the keyboard
                inputManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    public static void hideKeyboard(View v) {
        if (v != null) {
            Context c = v.getContext();
            InputMethodManager inputManager = (InputMethodManager) c
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                // Flags of 0 hide the keyboard even when it was shown with SHOW_FORCED.
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wmManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the metrics keep their defaults, so the height returned is 0.
        if (wmManager != null) {
            wmManager.getDefaultDisplay().getMetrics(dm);
        }
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int height = 0;
        // Looks up the platform status_bar_height dimension by name. An id of 0 means it was not
        // found, and the method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    public static float getDimension(Context context, int id) {
        return context.getResources().getDimension(id);
    }

    public static boolean isPhoneNumber(String phoneNo) throws PatternSyntaxException {
        // Accepts exactly 11 digits starting with 13, 14, 15, 17 or 18. For example, 13812345678
        // matches, but 16812345678 and 1381234567 do not.
        String regex = "^(13|15|18|17|14)\\d{9}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(phoneNo);
        return matcher.matches();
    }

    public static Drawable getTintedDrawable(Resources resources, int drawableId, int colorId) {

        Drawable drawable = resources.getDrawable(drawableId);

        return tintDrawable(resources, drawable, colorId);
    }

    public static Drawable tintDrawable(Resources resources, Drawable drawable, int colorId) {
        // Wrapping lets the tint work on older API levels. The result may be a new wrapper object,
        // so callers must use the returned drawable rather than the argument.
        drawable = DrawableCompat.wrap(drawable);
        // colorId is a color resource id, and it is resolved to a color value before tinting.
        DrawableCompat.setTint(drawable, resources.getColor(colorId));

        return drawable;
    }

}
