package com.sm.lib.ui;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class Logger {

    private static final String TAG = "SM_LOG";
    /**
     * Read once at class load; creating or removing the file takes effect only after a restart.
     */
    private static final boolean debugEnabled;

    // debug and info logging is on only when a "debug" file exists on external storage
    static {
        File file = new File(Environment.getExternalStorageDirectory() + "/debug");
        debugEnabled = file.isFile();
    }

    public static void debug(String log) {
        if (debugEnabled) {
            Log.d(TAG, log);
        }
    }

    public static void info(String log) {
        if (debugEnabled) {
            Log.i(TAG, log);
        }
    }

    /**
     * Errors are always logged, whatever debugEnabled is.
     */
    public static void error(String log, Throwable throwable) {
        Log.e(TAG, "Runtime Error: " + log, throwable);
    }

}
