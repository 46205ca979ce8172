package com.norvabex.sspsdk.ssp.model;

/**
 * Fills the macros of tracking URLs before they are sent: the cookie macro __CUPID_BCUM__ (empty:
 * the SDK keeps no cookie).
 */
public final class TrackingUrlBuilder {
    private TrackingUrlBuilder() {
    }

    /**
     * Replaces every occurrence of the macro; url must not be null.
     */
    public static String buildCupidUrl(String url) {
        return url.replace("__CUPID_BCUM__", "");
    }

    /**
     * adx and third-party URLs are sent as they are.
     */
    public static String buildAdxUrl(String url) {
        return url;
    }

    public static String buildThirdPartyUrl(String url) {
        return url;
    }
}
