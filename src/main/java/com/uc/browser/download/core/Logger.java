package com.uc.browser.download.core;

import android.util.Log;

/**
 * Log output of the download engine, all under one tag.
 */
public final class Logger {
    private static final String TAG = "Download";

    private Logger() {
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg) {
        // Same as debug.
        debug(msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Logs an error with the caller's stack when an expected condition does not hold.
     */
    public static void check(boolean condition) {
        if (!condition) {
            // The exception is only logged for its stack trace and never thrown, so the caller
            // carries on.
            Log.e(TAG, "check failed", new IllegalStateException());
        }
    }
}
