/*
 * Wraps one AdData as the app-facing rewarded video. showRewardVideoAd hands this object to
 * TrueViewActivity once, after which isValid is false; destroy also invalidates it and drops the
 * listener. The activity reads the ad, the slot, the orientation, the listener and the layout
 * style through the package-private getters.
 */
package com.norvabex.sspsdk.ssp.trueview;

import android.app.Activity;

import com.norvabex.sspsdk.IQyRewardVideoAd;
import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.constant.CardLayoutStyle;
import com.norvabex.sspsdk.ssp.model.AdData;

import java.util.Map;

/**
 * The ad server's own rewarded video: shown once, full screen, by TrueViewActivity. Its layout
 * follows the screen orientation (1 portrait, 2 landscape) and the creative's "videoOrientation"
 * (same values) and "fixCard".
 */
public final class RewardVideoInfo implements IQyRewardVideoAd {
    private final QyAdSlot slot;
    private final int orientation;
    private final AdData ad;
    private IAdInteractionListener listener;
    /**
     * shown and destroyed only ever change from false to true, so an invalid ad never becomes
     * valid again.
     */
    private boolean shown;
    private boolean destroyed;

    public RewardVideoInfo(QyAdSlot slot, int orientation, AdData ad) {
        this.slot = slot;
        this.orientation = orientation;
        this.ad = ad;
    }

    @Override
    public int getAdId() {
        return ad.getAdId();
    }

    @Override
    public boolean isValid() {
        return !shown && !destroyed;
    }

    @Override
    public Map<String, String> getAdExtra() {
        return ad.getAdExtra();
    }

    @Override
    public void setRewardVideoAdInteractionListener(IAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean showRewardVideoAd(Activity activity) {
        // A second show, a show after destroy or a null activity returns false and starts nothing.
        if (!isValid() || activity == null) {
            return false;
        }
        // The ad is marked shown before the activity is started.
        shown = true;
        TrueViewActivity.show(activity, this);
        return true;
    }

    @Override
    public void destroy() {
        destroyed = true;
        listener = null;
    }

    AdData getAd() {
        return ad;
    }

    QyAdSlot getSlot() {
        return slot;
    }

    int getOrientation() {
        return orientation;
    }

    IAdInteractionListener getListener() {
        return listener;
    }

    CardLayoutStyle getStyle() {
        // A missing videoOrientation counts as 2, a landscape video.
        boolean landscapeVideo = ad.getCreativeJson().optInt("videoOrientation", 2) == 2;
        // fixCard takes precedence over the screen orientation.
        if (ad.getCreativeJson().optBoolean("fixCard")) {
            return landscapeVideo ? CardLayoutStyle.QY_AWARDVIEW_LANDSCAPE_IN_FIXCARD
                    : CardLayoutStyle.QY_AWARDVIEW_PORTRAIT_IN_FIXCARD;
        }
        // Any orientation other than 2, including 0, takes the portrait-screen styles. For
        // example, orientation 1 with videoOrientation 1 and no fixCard gives
        // QY_AWARDVIEW_PORTRAIT_IN_PORTRAIT.
        if (orientation == 2) {
            return landscapeVideo ? CardLayoutStyle.QY_AWARDVIEW_LANDSCAPE_IN_LANDSCAPE
                    : CardLayoutStyle.QY_AWARDVIEW_PORTRAIT_IN_LANDSCAPE;
        }
        return landscapeVideo ? CardLayoutStyle.QY_AWARDVIEW_LANDSCAPE_IN_PORTRAIT
                : CardLayoutStyle.QY_AWARDVIEW_PORTRAIT_IN_PORTRAIT;
    }
}
