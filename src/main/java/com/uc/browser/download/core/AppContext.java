package com.uc.browser.download.core;

import android.content.Context;

import com.uc.browser.download.core.factory.StrategyFactory;
import com.uc.browser.download.segment.SegmentStrategyFactory;

/**
 * Process-wide holder of what the engine takes from the app: the application context (for the
 * network checks that decide on retries) and the components that make writers, connections and
 * segment strategies.
 */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();
    /**
     * Volatile, so a context set by init is seen by the download threads that read it.
     */
    private volatile Context context;
    private final AppComponents components = new AppComponents();
    private final StrategyFactory strategyFactory = new SegmentStrategyFactory();

    public static AppContext getInstance() {
        return INSTANCE;
    }

    /**
     * Called by the app before its first download. Without a context the network counts as
     * unavailable, so nothing is retried.
     */
    public static void init(Context context) {
        // Keeps the application context, not the caller's, so this process-wide holder keeps no
        // activity alive. A null context throws here.
        INSTANCE.context = context.getApplicationContext();
    }

    public static Context getContext() {
        // Null until init has run.
        return INSTANCE.context;
    }

    public static AppComponents getComponents() {
        return INSTANCE.components;
    }

    public StrategyFactory getStrategyFactory() {
        return strategyFactory;
    }
}
