package com.norvabex.sspsdk.constant;

/**
 * Layout of the rewarded video screen: video orientation "in" screen orientation or fixed card.
 */
public enum CardLayoutStyle {
    /**
     * Names read as video orientation, IN, then screen orientation or FIXCARD.
     */
    QY_AWARDVIEW_PORTRAIT_IN_PORTRAIT,
    QY_AWARDVIEW_LANDSCAPE_IN_PORTRAIT,
    QY_AWARDVIEW_LANDSCAPE_IN_LANDSCAPE,
    QY_AWARDVIEW_PORTRAIT_IN_LANDSCAPE,
    QY_AWARDVIEW_PORTRAIT_IN_FIXCARD,
    QY_AWARDVIEW_LANDSCAPE_IN_FIXCARD
}
