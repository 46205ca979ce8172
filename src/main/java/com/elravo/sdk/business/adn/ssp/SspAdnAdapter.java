/*
 * Loads one placement's ad from the SSP SDK and hands it to the ad engine as an AdnAdapter.
 * request picks the SDK load call from the slot's ad type and sets requested. The SDK answers
 * through Loaded, whose callbacks all go to onResult. onResult stores the ad or the error in a
 * task posted through ThreadUtil and, in a price round, reports the price. deliver then runs from
 * onResult once loadAd has run (status not -1), or from loadAd itself if the result came first.
 * Events turns the SDK ad's interaction callbacks into the base class's shown, click, close and
 * event notifications.
 */
package com.elravo.sdk.business.adn.ssp;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.BaseAdnAdapter;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.business.fetchad.AdLoadCallback;
import com.elravo.sdk.constant.ClickType;
import com.elravo.sdk.util.NumberParser;
import com.elravo.sdk.util.ThreadUtil;
import com.norvabex.sspsdk.IQYNative;
import com.norvabex.sspsdk.IQyBanner;
import com.norvabex.sspsdk.IQyFullScreenAd;
import com.norvabex.sspsdk.IQyRewardVideoAd;
import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.QyClient;
import com.norvabex.sspsdk.ssp.view.RollAdView;

import java.util.Map;

/**
 * The SSP network's adapter (adn_name "ssp"): loads the placement's ad through NativeAdLoader, of
 * the slot config's ad_type (1 or none banner, 2 full screen, 3 reward video, 4 roll, 5 splash,
 * 6 native). With the price from the ad body the ad is loaded in the price round and its "price"
 * extra is the price. The SDK's ad object is the product's KEY_SDK_DETAIL; its show, click and
 * close reach the AdnAdapter's listener, its other events come as onAdEvent with the EVENT_ ids.
 */
public class SspAdnAdapter extends BaseAdnAdapter {
    public static final String ADN_NAME = "ssp";
    public static final int EVENT_VIDEO_COMPLETE = 1;
    /** extra: the error code. */
    public static final int EVENT_VIDEO_ERROR = 2;
    /** extra: the verify info map, or null. */
    public static final int EVENT_REWARD_VERIFY = 3;

    /**
     * Set by request, so that loadAd does not start a second SDK load after the price round has
     * started one.
     */
    private boolean requested;
    /**
     * True once the price round has started the load; it makes onResult report either a price or a
     * price error.
     */
    private boolean priceFromAd;
    /**
     * The latest SDK result: the ad on success, the AdError on failure. Both stay null until a
     * result arrives.
     */
    @Nullable
    private Object sspAd;
    @Nullable
    private AdError sspError;

    public SspAdnAdapter(@NonNull AdnInfo adnInfo, @NonNull AdTask task) {
        super(adnInfo, task);
    }

    @Override
    public boolean isReadyForShowImpl() {
        // A reward video is ready only while the SDK reports it valid; any other ad is ready as
        // soon as it is loaded.
        return sspAd instanceof IQyRewardVideoAd ? ((IQyRewardVideoAd) sspAd).isValid() : sspAd != null;
    }

    @Override
    protected boolean fetchPriceFromAdBody() {
        // The price comes from the loaded ad, so the price round starts the real load here, and
        // onResult reports the price.
        super.fetchPriceFromAdBody();
        priceFromAd = true;
        request();
        return true;
    }

    @Override
    public void loadAd(AdLoadCallback callback) {
        super.loadAd(callback);
        // The send is reported on every loadAd, whichever branch follows.
        onAdSend();
        // If nothing was requested yet, the load starts now. If the price round already requested
        // it, a result that has arrived is delivered here; otherwise onResult delivers it when it
        // comes.
        if (!requested) {
            request();
        } else if (sspAd != null || sspError != null) {
            deliver();
        }
    }

    @Override
    protected double getBasePrice(@Nullable Object cacheShell) {
        // Only banner, reward video and full-screen ads carry extras; roll, splash and native
        // views give -1.
        Map<String, String> extra = cacheShell instanceof IQyBanner ? ((IQyBanner) cacheShell).getAdExtra()
                : cacheShell instanceof IQyRewardVideoAd ? ((IQyRewardVideoAd) cacheShell).getAdExtra()
                : cacheShell instanceof IQyFullScreenAd ? ((IQyFullScreenAd) cacheShell).getAdExtra() : null;
        // Example: extras holding price "12.5" give 12.5; with no extras map the result is -1.
        return extra == null ? -1 : NumberParser.parseDouble(extra.get("price"), -1);
    }

    private void request() {
        requested = true;
        // The SDK slot is keyed only by this adn's placement id.
        QyAdSlot slot = new QyAdSlot.Builder().codeId(adnInfo.getPlacementId()).build();
        IQYNative loader = QyClient.createAdNative(getSafeContext());
        // One Loaded instance serves every ad type, because it implements all the load listeners.
        Loaded listener = new Loaded();
        // Example: ad type 3 loads a reward video; any value other than 2 to 6 falls to the banner
        // load.
        switch (serverConfig.getAdType(getSlotKey())) {
            case 2:
                loader.loadFullScreenAd(slot, listener);
                break;
            case 3:
                loader.loadRewardVideoAd(slot, listener);
                break;
            case 4:
                loader.loadRollAd(slot, listener);
                break;
            case 5:
                loader.loadSplashAd(slot, listener);
                break;
            case 6:
                loader.loadNativeAd(slot, listener);
                break;
            default:
                loader.loadBannerAd(slot, listener);
        }
    }

    private void onResult(@Nullable Object ad, @Nullable AdError error) {
        // The result is stored and acted on inside the posted task rather than directly in the SDK
        // callback.
        ThreadUtil.post(2, () -> {
            sspAd = ad;
            sspError = error;
            if (priceFromAd) {
                // The price must be above 0. A null ad counts as -1, so a failed load ends the
                // price round with onPriceError.
                double price = ad == null ? -1 : getRealTimePrice(ad);
                if (price > 0) {
                    onPriceReceived(new PriceInfo(price));
                } else {
                    onPriceError();
                }
            }
            // Before loadAd the result waits for it.
            if (status != -1) {
                deliver();
            }
        });
    }

    private void deliver() {
        // No ad means failure, and the SDK's error is passed on; that error may be null.
        if (sspAd == null) {
            onLoadFailed(sspError);
            return;
        }
        // The SDK ad is stored under KEY_SDK_DETAIL, so the app can reach it to show it.
        AdnProduct product = createBaseAdnProduct();
        product.put(AdnProduct.KEY_SDK_DETAIL, sspAd);
        AdnAdapter ad = new AdnAdapter(product);
        // The new adapter becomes the current one and is also appended to the list.
        adAdapter = ad;
        adAdapters.add(ad);
        Events events = new Events(ad);
        // Roll, splash and native ads are plain views that get no interaction listener here, so no
        // shown, click or close events reach Events for them.
        if (sspAd instanceof IQyBanner) {
            ((IQyBanner) sspAd).setBannerInteractionListener(events);
        } else if (sspAd instanceof IQyRewardVideoAd) {
            ((IQyRewardVideoAd) sspAd).setRewardVideoAdInteractionListener(events);
        } else if (sspAd instanceof IQyFullScreenAd) {
            ((IQyFullScreenAd) sspAd).setAdInteractionListener(events);
        }
        onAdReceive(true);
    }

    /**
     * Every load callback goes to onResult: a success passes the ad, and onError builds an AdError
     * with sub-code 0.
     */
    private class Loaded implements IQYNative.BannerAdListener, IQYNative.RewardVideoAdListener,
            IQYNative.FullScreenAdListener, IQYNative.RollAdListener, IQYNative.SplashAdListener,
            IQYNative.QYNativeAdListener {
        @Override
        public void onBannerAdLoad(IQyBanner banner) {
            onResult(banner, null);
        }

        @Override
        public void onRewardVideoAdLoad(IQyRewardVideoAd ad) {
            onResult(ad, null);
        }

        @Override
        public void onFullScreenAdLoad(IQyFullScreenAd ad) {
            onResult(ad, null);
        }

        @Override
        public void onRollAdLoad(RollAdView rollAd) {
            onResult(rollAd, null);
        }

        @Override
        public void onSplashAdLoad(View splashView) {
            onResult(splashView, null);
        }

        @Override
        public void onNativeAdLoad(View expressView) {
            onResult(expressView, null);
        }

        @Override
        public void onError(int code, @NonNull String message) {
            onResult(null, new AdError(code, 0, message));
        }
    }

    /**
     * Made once for each delivered adapter and registered on whichever listener type the SDK ad
     * offers. onAdComplete, onError and onAdPlayError are routed through the video callbacks.
     */
    private class Events implements IQyBanner.IAdInteractionListener, IQyRewardVideoAd.IAdInteractionListener,
            IQyFullScreenAd.AdInteractionListener {
        private final AdnAdapter ad;

        Events(AdnAdapter ad) {
            this.ad = ad;
        }

        @Override
        public void onAdShow() {
            onAdShown(ad);
        }

        @Override
        public void onAdClick() {
            onAdClicked(ad, ClickType.CLICK);
        }

        @Override
        public void onAdClose() {
            onAdClosed(ad);
        }

        @Override
        public void onVideoComplete() {
            onAdEvent(ad, EVENT_VIDEO_COMPLETE, null);
        }

        @Override
        public void onAdComplete() {
            onVideoComplete();
        }

        @Override
        public void onVideoError(int code, String message) {
            // The extra is the boxed error code; the message is not passed on.
            onAdEvent(ad, EVENT_VIDEO_ERROR, code);
        }

        @Override
        public void onError(int code, String message) {
            onVideoError(code, message);
        }

        @Override
        public void onAdPlayError() {
            // A play error comes with no details, so it is reported with code -1.
            onVideoError(-1, "");
        }

        @Override
        public void onRewardVerify(Map<String, Object> verifyInfo) {
            // The verify map is passed on as it is, possibly null.
            onAdEvent(ad, EVENT_REWARD_VERIFY, verifyInfo);
        }

        /**
         * The render, start and stop callbacks have no counterpart here and are ignored.
         */
        @Override
        public void onRenderSuccess() {
        }

        @Override
        public void onAdStart() {
        }

        @Override
        public void onAdStop() {
        }
    }
}
