package com.ixvivex.kl.utils;

import android.util.Log;

import com.ixvivex.kuliaobase.log.LogManager;

/**
 * App logger: console output, and errors also go to the crash log file.
 */
public class LogUtils {
    private static final String TAG = "KL_APP";

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void errorFileLog(Object msg) {
        String text = msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
        Log.e(TAG, text);
        LogManager.crashLog().file(text);
    }
}
