package com.norvabex.sspsdk.constant;

/**
 * Ad life-cycle events reported by the views; AdEventReporter maps each to a tracking event.
 */
public enum AdEvent {
    /**
     * FeedbackReporter logs event.name(), so renaming a constant changes the log.
     */
    AD_EVENT_IMPRESSION,
    AD_EVENT_CLICK,
    AD_EVENT_CLOSE,
    AD_EVENT_SKIP,
    AD_EVENT_START,
    AD_EVENT_STOP,
    AD_EVENT_COMPLETE,
    AD_EVENT_LOADING,
    AD_EVENT_DEEPLINK,
    AD_EVENT_DOWNLOAD,
    AD_EVENT_DOWNLOADED,
    AD_EVENT_INSTALLED,
    AD_EVENT_INCENTIVETASK,
    AD_EVENT_FAILURE_HTTP_ERROR,
    AD_EVENT_FAILURE_TIMEOUT
}
