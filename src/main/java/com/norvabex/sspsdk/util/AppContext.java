package com.norvabex.sspsdk.util;

import android.content.Context;

/**
 * The application context, kept from the first init so SDK code without a view can reach it.
 */
public final class AppContext {
    private static volatile Context context;

    private AppContext() {
    }

    public static void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static Context getContext() {
        return context;
    }
}
