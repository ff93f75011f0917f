package com.elbelor.sdk.util;

import android.util.Log;

/** Logs at or above the level set (android.util.Log levels). */
public final class VPLog {
    private static int level = Log.VERBOSE;

    public static void setLevel(int level) {
        VPLog.level = level;
    }

    public static void v(String tag, String message) {
        log(Log.VERBOSE, tag, message);
    }

    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    /** A checkpoint in the app's life, logged at INFO. */
    public static void cp(String tag, String message) {
        log(Log.INFO, tag, message);
    }

    private static void log(int priority, String tag, String message) {
        if (priority >= level) {
            Log.println(priority, tag, message);
        }
    }
}
