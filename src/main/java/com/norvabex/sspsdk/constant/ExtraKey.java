package com.norvabex.sspsdk.constant;

/**
 * Keys of the extra parameters that go with an ad event or a tracking result.
 */
public enum ExtraKey {
    KEY_VIEW_COORDINATE,
    KEY_TOKEN_VIEW_COORDINATE,
    KEY_AD_VIEW_RECT,
    KEY_IMPRESSION_INTERVAL_TIME,
    KEY_CLICK_AREA,
    KEY_TRACKING_URL,
    KEY_REQUEST_COUNT,
    KEY_REQUEST_DURATION,
    KEY_EXTRA_TUNNEL_ETI,
    KEY_REAL_APK_NAME,
    KEY_DOWNLOAD_TYPE,
    KEY_INSTALL_EVENT_TYPE
}
