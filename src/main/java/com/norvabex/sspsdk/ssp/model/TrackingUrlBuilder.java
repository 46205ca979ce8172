package com.norvabex.sspsdk.ssp.model;

import com.norvabex.sspsdk.device.DeviceInfo;

/**
 * Fills the macros of tracking URLs before they are sent: __TS__ (time, ms), __OS__ (os type) and
 * the cookie macro __CUPID_BCUM__ (empty: the SDK keeps no cookie).
 */
public final class TrackingUrlBuilder {
    private TrackingUrlBuilder() {
    }

    public static String buildCupidUrl(String url) {
        return fill(url).replace("__CUPID_BCUM__", "");
    }

    public static String buildAdxUrl(String url) {
        return fill(url);
    }

    public static String buildThirdPartyUrl(String url) {
        return fill(url);
    }

    private static String fill(String url) {
        return url.replace("__TS__", String.valueOf(System.currentTimeMillis()))
                .replace("__OS__", DeviceInfo.getInstance().getOtp());
    }
}
