package com.elravo.api;

import com.elravo.sdk.business.engine.AdTask;

import java.util.HashMap;
import java.util.Map;

/** Counts the ad events per slot: 1 send, 2 receive, 3 show, 4 click. */
public class SdkTestPlug {
    private static final SdkTestPlug INSTANCE = new SdkTestPlug();
    private final Map<String, Integer> counts = new HashMap<>();

    public static SdkTestPlug getInstance() {
        return INSTANCE;
    }

    public synchronized void addAdEvent(AdTask task, int event) {
        counts.merge(task.getSlotKey() + ":" + event, 1, Integer::sum);
    }
}
