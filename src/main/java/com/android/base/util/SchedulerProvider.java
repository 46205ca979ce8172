package com.android.base.util;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class SchedulerProvider {
    /** The scheduler for blocking work off the main thread. */
    public static Scheduler background() {
        return Schedulers.io();
    }
}
