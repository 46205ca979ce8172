/*
 * Formats debug lines for the run log, putting context fields in brackets before the message text.
 */
package com.elravo.sdk.util;

import com.elravo.logger.util.RunLog;

public class DebugLogger {

    public static void log(String tag, String sessionId, String slotKey, String module, String[] messages) {
        // The messages are joined with " | ", so {"a","b"} gives "[s][k][m] a | b"; a null array
        // throws.
        RunLog.d(tag, "[" + sessionId + "][" + slotKey + "][" + module + "] " + String.join(" | ", messages));
    }

    public static void logTagged(String tag, String label, String[] messages) {
        RunLog.d(tag, "[" + label + "] " + String.join(" | ", messages));
    }

    public static void d(String tag, String module, String message) {
        RunLog.d(tag, "[" + module + "] " + message);
    }
}
