/*
 * Writes text to the system clipboard through the application context.
 */
package com.android.base.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.android.base.application.BaseApp;

public class ClipboardUtils {
    /** Puts plain text on the system clipboard. */
    public static void copy(CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) BaseApp.instance().getSystemService(Context.CLIPBOARD_SERVICE);
        // The new clip replaces the current one; "text" is only the clip's label, not its content.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
