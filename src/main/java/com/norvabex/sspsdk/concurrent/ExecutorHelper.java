package com.norvabex.sspsdk.concurrent;

import com.norvabex.sspsdk.thread.MainThreadExecutor;

/**
 * The player's name for {@link MainThreadExecutor}.
 */
public final class ExecutorHelper {
    private ExecutorHelper() {
    }

    /**
     * Returns the MainThreadExecutor instance itself; this class keeps none of its own.
     */
    public static MainThreadExecutor getInstance() {
        return MainThreadExecutor.get();
    }
}
