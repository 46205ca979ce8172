package com.norvabex.sspsdk.ssp.tracking;

/**
 * Outcome kinds of tracking requests, per tracking kind (cupid, qxt third party, adx), and the
 * reward-delivery state of st reward URLs.
 */
public enum TrackingReportType {
    /**
     * reportTracking stores the constant's name as the entry kind, so renaming a constant changes
     * what the server receives.
     */
    TRACKING_SUCCESS,
    TRACKING_PARAM_ERROR,
    TRACKING_HTTP_ERROR,
    TRACKING_TIMEOUT,
    QXT_TRACKING_SUCCESS,
    QXT_TRACKING_PARAM_ERROR,
    QXT_TRACKING_HTTP_ERROR,
    QXT_TRACKING_TIMEOUT,
    ADX_TRACKING_SUCCESS,
    ADX_TRACKING_PARAM_ERROR,
    ADX_TRACKING_HTTP_ERROR,
    ADX_TRACKING_TIMEOUT,
    ST_SEND_REWARD_STATE
}
