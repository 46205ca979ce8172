package com.android.base.util;

import android.widget.Toast;

import com.android.base.application.BaseApp;

public class ToastUtils {
    public static void show(CharSequence text) {
        Toast.makeText(BaseApp.instance(), text, Toast.LENGTH_SHORT).show();
    }
}
