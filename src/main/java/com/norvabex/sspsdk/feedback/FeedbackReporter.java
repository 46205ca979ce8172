package com.norvabex.sspsdk.feedback;

import com.norvabex.sspsdk.constant.AdEvent;
import com.norvabex.sspsdk.ssp.model.AdData;
import com.norvabex.sspsdk.util.SspLog;

import java.util.Arrays;

/**
 * The closed-loop feedback log of ads: what happened to each ad and its tracking requests, with
 * the time since the load started, written to the SDK log.
 */
public final class FeedbackReporter {
    private static final String TAG = "ssp_feedback";
    private static final FeedbackReporter INSTANCE = new FeedbackReporter();
    /**
     * One start time for every ad, so start() for a new load shifts the offsets of all later
     * records.
     */
    private volatile long startTime = System.currentTimeMillis();

    private FeedbackReporter() {
    }

    public static FeedbackReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Same instance as getInstance().
     */
    public static FeedbackReporter instance() {
        return INSTANCE;
    }

    /** A load starts. */
    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void record(int adId, String what, Object... details) {
        // Example: "+120ms ad 7: AD_EVENT_CLICK [x]"; with no details the brackets are left out.
        SspLog.log(TAG, "+" + (System.currentTimeMillis() - startTime) + "ms ad " + adId + ": " + what
                + (details.length > 0 ? " " + Arrays.toString(details) : ""));
    }

    public void reportEvent(AdData ad, AdEvent event) {
        reportEvent(ad, event, null);
    }

    public void reportEvent(AdData ad, AdEvent event, String detail) {
        // A null detail is logged as one empty entry, giving " []".
        record(ad.getAdId(), event.name(), detail != null ? detail : "");
    }
}
