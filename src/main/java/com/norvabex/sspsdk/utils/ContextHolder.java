package com.norvabex.sspsdk.utils;

import android.content.Context;

import com.norvabex.sspsdk.util.AppContext;

/**
 * The full-screen view's name for {@link AppContext}.
 */
public final class ContextHolder {
    private ContextHolder() {
    }

    public static Context getAppContext() {
        return AppContext.getContext();
    }
}
