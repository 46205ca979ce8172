/*
 * Controls one full-screen interstitial ad built by this package. createView picks a video or
 * image display view for the ad data and hands it the load callback, showAd puts that view in a
 * dialog once, and destroy dismisses it. The shared listener receives errors and interaction
 * callbacks on every path.
 */
package com.norvabex.sspsdk.ssp.fullscreen;

import android.app.Activity;
import android.content.Context;

import com.norvabex.sspsdk.IQyFullScreenAd;
import com.norvabex.sspsdk.ssp.model.AdData;

import java.util.Map;

/**
 * 简介: 全屏插屏广告控制类.
 */
class FullScreenAdImpl implements IQyFullScreenAd {
    protected final Context context;
    protected final AdData ad;

    protected FullScreenView fullScreenView;
    protected BaseFullScreenAd listener;
    /**
     * Set just before the dialog is shown, so a second showAd reports an error even if the first
     * show failed inside the view.
     */
    private boolean exposed = false;

    FullScreenAdImpl(AdData ad, Context context, BaseFullScreenAd listener) {
        this.context = context;
        this.ad = ad;
        this.listener = listener;
    }

    /**
     * 创建全屏插屏view
     */
    final void createView(ResultCallback callback) {
        // Video ads get a player-backed view; every other ad gets the image view.
        if (ad.isVideo()) {
            fullScreenView = new FullScreenVideoView(context, ad, listener, callback);
        } else {
            fullScreenView = new FullScreenView(context, ad, listener, callback);
        }
    }

    @Override
    public void destroy() {
        try {
            // Null until createView has run.
            if (fullScreenView != null) {
                fullScreenView.dismissDialog();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public Map<String, String> getAdExtra() {
        return this.ad.getAdExtra();
    }

    @Override
    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener.setInteractionListener(listener);
    }

    @Override
    public void showAd(Activity activity) {
        if (exposed) {
            listener.onAdError("has been exposed");
            return;
        }

        if (fullScreenView == null) {
            listener.onAdError("view is null");
            return;
        }
        exposed = true;
        fullScreenView.showDialog(activity);
    }
}
