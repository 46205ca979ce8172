/*
 * Builds and runs one banner. The constructor picks a video (BannerAd) or image (BannerView) view,
 * binds the ad to it and, for direct ads, adds a tiny impression monitor. Two inner listeners link
 * the view to the caller: viewListener turns render and click events into reports and IQyBanner
 * callbacks, and videoEventListener maps the first video progress to render success and calls
 * overridable start, finish and error hooks. The caller's listener may be set after the view has
 * already rendered, and renderReady bridges that gap. An empty URL leaves the view null, which the
 * loader treats as a failed banner.
 */
package com.norvabex.sspsdk.ssp.banner;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.norvabex.sspsdk.IQyBanner;
import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.QyBannerStyle;
import com.norvabex.sspsdk.QyVideoPlayOption;
import com.norvabex.sspsdk.constant.AdEvent;
import com.norvabex.sspsdk.constant.ClickArea;
import com.norvabex.sspsdk.constant.ExtraKey;
import com.norvabex.sspsdk.util.ParamUtils;
import com.norvabex.sspsdk.util.SspLog;
import com.norvabex.sspsdk.util.StringUtils;
import com.norvabex.sspsdk.ssp.click.ClickResolver;
import com.norvabex.sspsdk.ssp.model.AdData;
import com.norvabex.sspsdk.ssp.callback.BannerListener;
import com.norvabex.sspsdk.ssp.event.ClickEvent;
import com.norvabex.sspsdk.ssp.view.ImpressionInfo;
import com.norvabex.sspsdk.ssp.view.ImpressionMonitorView;
import com.norvabex.sspsdk.ssp.click.ClickHandler;
import com.norvabex.sspsdk.ssp.tracking.AdEventReporter;
import com.norvabex.sspsdk.ssp.tracking.LoadStatsReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

class BaseBannerAd implements IQyBanner {
    private final Context context;

    protected final AdData ad;
    /**
     * Null when the constructor returned early; subclasses read it directly.
     */
    protected BannerView bannerView;
    /**
     * Read at event time, so any event that arrives before setBannerInteractionListener is lost,
     * except render success.
     */
    protected IAdInteractionListener listener;

    private QyBannerStyle bannerStyle;
    private ImpressionMonitorView impressionView;

    /**
     * Created only for video ads and null for image banners.
     */
    private BannerViewState bannerState;
    /**
     * Remembers a render success that arrived while no listener was set, so
     * setBannerInteractionListener can replay it.
     */
    private final AtomicBoolean renderReady = new AtomicBoolean(false);
    /** Set by the first video progress, so a video banner reports render success once. */
    private final AtomicBoolean videoRendered = new AtomicBoolean(false);
    private QyVideoPlayOption videoPlayOption = QyVideoPlayOption.ALWAYS;
    private boolean mute = true;

    private final BannerAd.BannerAdListener videoEventListener = new BannerAd.BannerAdListener() {

        @Override
        public void onProgress() {
            // The first video progress counts as render success for video banners (status 1).
            if (videoRendered.compareAndSet(false, true)) {
                viewListener.onStatusChanged(1);
            }
        }

        @Override
        public void onStart() {
            onVideoStart();
        }

        @Override
        public void onComplete() {
            onVideoFinish();
        }

        @Override
        public void onError() {
            onVideoError();
        }
    };

    private final BannerListener viewListener = new BannerListener() {
        @Override
        public void onStatusChanged(int status) {
            // Only status 1, render success, is acted on; other statuses are ignored here.
            if (status != 1) {
                return;
            }
            // render success
            if (listener != null) {
                listener.onRenderSuccess();
            } else {
                renderReady.set(true);
            }
        }

        @Override
        public void onClick(ClickEvent event) {
            ClickArea area = event.getArea();
            // The close and negative-feedback areas end the banner: onAdClose, then destroy, with
            // no click report.
            if (ClickArea.NEGATIVE == area || ClickArea.CLOSE == area) {
                if (listener != null) {
                    listener.onAdClose();
                }
                destroy();
                return;
            }

            // Every other click is reported with parameters taken from the event and the view, for
            // union and direct ads alike.
            AdEventReporter.instance().report(ad, AdEvent.AD_EVENT_CLICK, ParamUtils.clickParams(event, bannerView));
            if (!ad.isUnionAd()) {
                // Button clicks skip reportClick. bannerState is null for image banners and is
                // passed as it is.
                if (area != ClickArea.BUTTON) {
                    ClickHandler.reportClick(bannerState);
                }

                // the click was resolved as a deeplink jump
                if (ClickResolver.resolve(context, ad, event) == ClickResolver.RESULT_DEEPLINK) {
                    AdEventReporter.instance().report(ad, AdEvent.AD_EVENT_DEEPLINK, null);
                }
            }
            if (listener != null) {
                listener.onAdClick();
            }
        }
    };

    BaseBannerAd(Context context, AdData ad, QyAdSlot slot) {
        this.context = context;
        this.ad = ad;

        // With an empty URL nothing else is set up: the view, state and style stay null, and
        // videoPlayOption and mute keep their defaults.
        if (StringUtils.isEmpty(ad.getUrl())) {
            SspLog.e("ssp_banner", "init: empty url");
            return;
        }

        bannerStyle = slot.getQyBannerStyle();
        videoPlayOption = slot.getQyVideoPlayOption();
        mute = slot.isMute();
        ad.setAutoDownloadInLandingPage(slot.isAutoDownloadInLandingPage());

        boolean isVideo = ad.isVideo();
        // The view class fixes the render type for the banner's lifetime; getRenderType and
        // destroy test it with instanceof.
        bannerView = isVideo ? new BannerAd(context) : new BannerView(context);
        bannerView.setListener(viewListener);

        if (isVideo) {
            BannerAd adView = (BannerAd) bannerView;
            bannerState = new BannerViewState(ad);
            bannerState.setPlayOption(videoPlayOption);
            bannerState.setMuted(mute);
            // Sound is enabled only for direct ads.
            bannerState.setSoundEnabled(!ad.isUnionAd());
            adView.setBannerState(bannerState);
            adView.setEventListener(videoEventListener);
        }

        bannerView.setShowCloseIcon(slot.isSupportNegativeFeedback());
        bannerView.bindAd(ad, slot.getHideMuteButton(), bannerStyle);
        // Union ads get no impression monitor; the subclass reports their impressions from the
        // union ad's onAdShow event.
        if (!ad.isUnionAd()) {
            final ViewGroup container = bannerView;

            // A centered 1x1 child, so the monitor sits inside the banner without taking visible
            // space.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(1, 1);
            lp.gravity = Gravity.CENTER;

            ImpressionInfo impressionInfo = new ImpressionInfo.Builder()
                    .view(container).build();

            impressionView = new ImpressionMonitorView(context, impressionInfo);
            container.addView(impressionView, lp);

            impressionView.setListener(new ImpressionMonitorView.ImpressionListener() {
                @Override
                public void onAttached() {
                }

                @Override
                public void onImpression(ImpressionInfo info) {
                    // Once the ad is marked as reported, later impressions are dropped; this
                    // listener does not set that mark itself.
                    if (ad.isReported()) {
                        return;
                    }

                    Map<ExtraKey, Object> params = new HashMap<>(4);
                    params.put(ExtraKey.KEY_VIEW_COORDINATE, info.getCoordinate());
                    params.put(ExtraKey.KEY_TOKEN_VIEW_COORDINATE, ParamUtils.viewCoordinate(container));
                    params.put(ExtraKey.KEY_AD_VIEW_RECT, info.getRect());
                    // The interval is now minus the monitor's start time; for example, a start of
                    // 1000 and a now of 1750 give 750.
                    params.put(ExtraKey.KEY_IMPRESSION_INTERVAL_TIME, ParamUtils.now() - info.getStartTime());
                    AdEventReporter.instance().report(ad, AdEvent.AD_EVENT_IMPRESSION, params);
                    if (listener != null) {
                        listener.onAdShow();
                    }
                }

                @Override
                public void onVisibilityChanged(boolean visible) {
                }

                @Override
                public void onDetached() {
                }
            });

            impressionView.start();
        }
    }

    @Override
    @NonNull
    public Map<String, String> getAdExtra() {
        return ad.getExtra();
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    public QyBannerStyle getQyBannerStyle() {
        return bannerStyle;
    }

    @Override
    public String getRenderType() {
        return (bannerView instanceof BannerAd) ? "video" : "image";
    }

    @Override
    public void setBannerInteractionListener(@NonNull IAdInteractionListener listener) {
        this.listener = listener;
        // For video banners the listener is also given to the shared state and the view, but only
        // when the state exists.
        if (bannerView instanceof BannerAd) {
            if (bannerState != null) {
                bannerState.setInteractionListener(listener);
                ((BannerAd) bannerView).setInteractionListener(this.listener);
            }
        }

        // notifies ad render.
        if (renderReady.get()) {
            this.listener.onRenderSuccess();
        }
    }

    @Override
    public void destroy() {
        // Pending load stats are flushed only for video banners.
        if (bannerView instanceof BannerAd) {
            LoadStatsReporter.instance().flush();
        }
        if (bannerView != null) {
            bannerView.clearViews();
        }
        if (impressionView != null) {
            impressionView.release();
            // Nulled so a second destroy skips the release; the banner view itself is only
            // cleared, not nulled.
            impressionView = null;
        }
    }

    /**
     * These hooks are called from videoEventListener. They are empty here, and UnionNativeBannerAd
     * overrides them to report to the union ad's video tracker.
     */
    protected void onVideoStart() {
        // do nothing.
    }

    protected void onVideoFinish() {
        // do nothing.
    }

    protected void onVideoError() {
        // do nothing.
    }
}
