package com.android.base.util;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class SchedulerProvider {
    /** The scheduler for blocking work off the main thread. */
    public static Scheduler background() {
        return Schedulers.io();
    }

    /** The scheduler that runs on the main thread. */
    public static Scheduler main() {
        // Each call wraps a new Handler on the main Looper. Work is posted, so it runs after the
        // current main-thread message, even when scheduled from the main thread.
        return Schedulers.from(new Handler(Looper.getMainLooper())::post);
    }
}
