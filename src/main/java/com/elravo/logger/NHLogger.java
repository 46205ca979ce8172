/*
 * Writes a reported exception, with its stack trace, to the warning log.
 */
package com.elravo.logger;

import android.util.Log;

public class NHLogger {

    public static void sendException(Throwable e) {
        Log.w("Noah-Exception", e);
    }
}
