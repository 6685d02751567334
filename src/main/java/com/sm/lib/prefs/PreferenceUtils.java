/*
 * Reads and writes strings and booleans in one private SharedPreferences file named "com.sm.base".
 * A null context turns writes into no-ops and makes reads return null or false regardless of the
 * default passed. Writes use apply, so the in-memory value changes at once while the disk write is
 * queued in the background.
 */
package com.sm.lib.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 缓存工具类
 */
public class PreferenceUtils {

    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = getPreferences(context);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, value);
                editor.apply();
            }
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = getPreferences(context);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putBoolean(key, value);
                editor.apply();
            }
        }
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences sp = getPreferences(context);
        if (sp == null) {
            // A null context returns null here, not defaultValue, so callers must handle null even
            // when they pass a default.
            return null;
        }
        return sp.getString(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = getPreferences(context);
        if (sp == null) {
            // Likewise false, even when defaultValue is true.
            return false;
        }
        return sp.getBoolean(key, defaultValue);
    }

    private static SharedPreferences getPreferences(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(
                "com.sm.base",
                Context.MODE_PRIVATE);
    }
}
