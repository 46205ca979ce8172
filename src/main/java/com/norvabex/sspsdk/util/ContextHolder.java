package com.norvabex.sspsdk.util;

import android.content.Context;

import com.uc.browser.download.core.AppContext;

/**
 * The full-screen view's name for {@link AppContext}.
 */
public final class ContextHolder {
    private ContextHolder() {
    }

    /**
     * Read from AppContext on each call; nothing is cached here.
     */
    public static Context getAppContext() {
        return AppContext.getContext();
    }
}
