/*
 * Short toasts built on the application context from BaseApp, so they need no activity but do need
 * BaseApp created.
 */
package com.android.base.util;

import android.view.View;
import android.widget.Toast;

import com.android.base.application.BaseApp;

public class ToastUtils {
    public static void show(CharSequence text) {
        Toast.makeText(BaseApp.instance(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown exactly like show, with no separate warning style.
     */
    public static void warn(CharSequence text) {
        show(text);
    }

    /** Shows a toast drawn by the given view. */
    public static void showView(View view) {
        Toast toast = new Toast(BaseApp.instance());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
