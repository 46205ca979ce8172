/*
 * Shared click and lifecycle reporting for a full-screen ad: each lifecycle hook sends an
 * AdEventReporter event for adData and notifies the optional AdInteractionListener. bindContainer
 * must be called with the inflated layout before clicks can arrive; it stores the container and
 * registers this object on the main creative and the button. recordTouch must be fed the touch
 * stream so that onClick can put the down, up and raw-down coordinates into the ClickEvent it
 * reports and hands to ClickHandler. Subclasses override the non-final hooks to add their own
 * reporting.
 */
package com.norvabex.sspsdk.ssp.fullscreen;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norvabex.sspsdk.IQyFullScreenAd;
import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.button.DownloadButton;
import com.norvabex.sspsdk.constant.AdEvent;
import com.norvabex.sspsdk.constant.ClickArea;
import com.uc.browser.download.core.AppContext;
import com.norvabex.sspsdk.util.ParamUtils;
import com.norvabex.sspsdk.ssp.click.ClickHandler;
import com.norvabex.sspsdk.ssp.click.ClickResolver;
import com.norvabex.sspsdk.ssp.model.AdData;
import com.norvabex.sspsdk.ssp.tracking.AdEventReporter;
import com.norvabex.sspsdk.ssp.event.ClickEvent;

class BaseFullScreenAd implements View.OnClickListener {
    protected DownloadButton adButton;
    protected long elapsedTime;
    protected ViewGroup container;
    private final AdData adData;
    private IQyFullScreenAd.AdInteractionListener adListener;

    /**
     * -999 marks a coordinate that no touch has set yet; each one keeps the last value recordTouch
     * saw.
     */
    private float downX = -999.0F;
    private float downY = -999.0F;
    private float upX = -999.0F;
    private float upY = -999.0F;
    private float downRawX = -999.0F;
    private float downRawY = -999.0F;

    BaseFullScreenAd(AdData adData) {
        this.adData = adData;

    }

    void onAdStart() {
        AdEventReporter.getInstance().report(adData, AdEvent.AD_EVENT_START, null);
    }

    void onAdComplete() {
        AdEventReporter.getInstance().report(adData, AdEvent.AD_EVENT_COMPLETE, null);
        if (adListener != null) {
            adListener.onVideoComplete();
        }
    }

    /**
     * Does nothing here; it is a hook for subclasses.
     */
    void onAdEnd() {

    }

    void onAdError(String message) {
        if (adListener != null) {
            // Listener errors raised from this class always use code 14.
            adListener.onError(14, message);
        }
    }

    final void reportPlayProgress(long currentPosition) {
        AdEventReporter.getInstance().reportPlayProgress(adData, (int) currentPosition);
    }

    final void onAdShow() {
        AdEventReporter.getInstance().report(adData, AdEvent.AD_EVENT_IMPRESSION, null);
        if (adListener != null) {
            adListener.onAdShow();
        }
    }

    final void onAdClick(ClickEvent clickEvent) {
        AdEventReporter.getInstance().report(adData, AdEvent.AD_EVENT_CLICK,
            ParamUtils.getClickParams(clickEvent, container));
        if (adListener != null) {
            adListener.onAdClick();
        }
    }

    void onAdClose() {
        // A stop event is sent only if the video had started; the listener hears of the close
        // either way.
        if (adData.isVideoStarted()) {
            AdEventReporter.getInstance().report(adData, AdEvent.AD_EVENT_STOP, null);
        }
        if (adListener != null) {
            adListener.onAdClose();
        }
    }

    @Override
    public void onClick(View clickedView) {
        // Only the button id yields BUTTON; the main creative and any other view give GRAPHIC.
        ClickArea clickArea = R.id.qy_full_screen_ad_button == clickedView.getId() ? ClickArea.BUTTON
            : ClickArea.GRAPHIC;

        ClickEvent clickEvent = new ClickEvent.ClickEventBuilder()
            // 记录位置信息
            .setPosition(downX, downY, upX, upY)
            .setRawPosition(downRawX, downRawY)
            .setViewCoordinate(ParamUtils.getViewCoordinate(clickedView))
            .setClickArea(clickArea)
            .build();
        // A downloaded button sets click type 1 with the package name, and any other state except
        // idle sets 2; an idle button or no button leaves the type unset.
        if (adButton != null) {
            if (adButton.getState() == DownloadButton.STATUS_DOWNLOADED) {
                clickEvent.setClickType(1);
                clickEvent.setPackageName(adButton.getPackageName());
            } else if (adButton.getState() != DownloadButton.STATUS_IDLE) {
                // 其他非默认状态
                clickEvent.setClickType(2);
            }
        }
        // The click is reported before ClickHandler acts on it, so a deeplink event always follows
        // its click event.
        onAdClick(clickEvent);
        int clickResult = ClickHandler.handleClick(AppContext.getContext(),
            adData,
            clickEvent);
        // A click resolved as a deeplink adds a deeplink event after the click event.
        if (clickResult == ClickResolver.RESULT_DEEPLINK) {
            AdEventReporter.getInstance().report(adData, AdEvent.AD_EVENT_DEEPLINK, null);
        }
    }

    final void setAdListener(IQyFullScreenAd.AdInteractionListener listener) {
        this.adListener = listener;
    }

    final void setInteractionListener(IQyFullScreenAd.AdInteractionListener listener) {
        setAdListener(listener);
    }

    void bindContainer(ViewGroup container) {
        this.container = container;
        // Both views must exist in the container; if either is missing, the lookup returns null
        // and its setOnClickListener call throws.
        adButton = container.findViewById(R.id.qy_full_screen_ad_button);
        View creativeView = container.findViewById(R.id.qy_full_screen_main_creative);
        creativeView.setOnClickListener(this);

        View buttonView = container.findViewById(R.id.qy_full_screen_ad_button);
        buttonView.setOnClickListener(this);
    }

    final void recordTouch(MotionEvent event) {
        // Only ACTION_DOWN and ACTION_UP are kept, and raw coordinates come from the down event
        // only; moves and cancels change nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                break;
            default:
                break;
        }
    }
}
