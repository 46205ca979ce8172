/*
 * Thin static wrappers over android.util.Log: e and error log at error level, log logs at debug
 * level, and error only forwards to e.
 */
package com.norvabex.sspsdk.util;

import android.util.Log;

/**
 * The SDK's log, over android.util.Log: e/error at error level, log at debug level.
 */
public final class SspLog {
    private static final String TAG = "ssp";

    private SspLog() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * The two-argument forms that take a Throwable use the fixed tag "ssp"; a call whose second
     * argument is a bare null matches both this and the String form and does not compile.
     */
    public static void e(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public static void e(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    public static void error(String tag, String message) {
        e(tag, message);
    }

    public static void error(String message, Throwable t) {
        e(message, t);
    }

    public static void error(String tag, String message, Throwable t) {
        e(tag, message, t);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String message, Throwable t) {
        Log.d(TAG, message, t);
    }

    public static void log(String tag, String message, Throwable t) {
        Log.d(tag, message, t);
    }
}
