/*
 * Thin pass-throughs to the Android debug and info logs; the caller supplies the tag.
 */
package com.elravo.logger.util;

import android.util.Log;

public class RunLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
