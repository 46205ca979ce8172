/*
 * Debug logging under one fixed tag.
 */
package com.android.base.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "bpdzz";

    /** Logs the arguments joined into one line. */
    public static void log(Object... parts) {
        StringBuilder builder = new StringBuilder();
        // Each part goes through StringBuilder.append, so a null part prints as "null" and nothing
        // separates the parts.
        for (Object part : parts) {
            builder.append(part);
        }
        Log.d(TAG, builder.toString());
    }
}
