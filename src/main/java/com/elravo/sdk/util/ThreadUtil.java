/*
 * Sends each task to a thread by its type: the main handler runs type 2, and a single worker runs
 * the rest one at a time. Delayed background work waits on the main handler, then joins the
 * worker's queue.
 */
package com.elravo.sdk.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thread type 2 is the main thread; work of any other type runs in order on one background thread.
 */
public class ThreadUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void post(int type, Runnable task) {
        postDelayed(type, task, 0);
    }

    public static void postDelayed(int type, Runnable task, long delayMillis) {
        if (type == 2) {
            MAIN.postDelayed(task, delayMillis);
        } else if (delayMillis <= 0) {
            execute(task);
        } else {
            // The delay is timed on the main thread before the task moves to the worker; the
            // posted object is a new wrapper, so removeCallbacks given the original task does not
            // find it.
            MAIN.postDelayed(() -> execute(task), delayMillis);
        }
    }

    public static void removeCallbacks(Runnable task) {
        // Removes only tasks still waiting on the main handler.
        MAIN.removeCallbacks(task);
    }

    public static void execute(Runnable task) {
        WORKER.execute(task);
    }

    public static void execute(int type, Runnable task) {
        post(type, task);
    }

    public static void executeWithType(int type, Runnable task) {
        execute(type, task);
    }
}
