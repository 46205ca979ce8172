package com.norvabex.sspsdk.constant;

/**
 * Where on an ad view a click landed.
 */
public enum ClickArea {
    GRAPHIC,
    BUTTON,
    CLICK_AREA_PLAYER,
    LAYER_GRAPHIC,
    CLOSE,
    NEGATIVE
}
