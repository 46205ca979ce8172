package com.meltezo.adsdkgroup;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.Nullable;

import com.android.base.application.BaseApp;
import com.android.base.util.LogUtils;
import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.IAdn;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.adn.ssp.SspAdnAdapter;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.business.fetchad.AdLoadCallback;
import com.elravo.sdk.constant.ClickType;
import com.meltezo.adsdkgroup.model.CAdData;
import com.norvabex.sspsdk.IQyBanner;
import com.norvabex.sspsdk.IQyFullScreenAd;
import com.norvabex.sspsdk.IQyRewardVideoAd;
import com.norvabex.sspsdk.QyClient;
import com.sm.bpdzz.core.net.remote.observer.EmptyObserver;
import com.sm.bpdzz.core.net.remote.service.ApiService;

import java.util.List;

/**
 * The app's ad manager: the app's ad wrappers load and show every ad through it, by the mediation
 * engine, whose SSP network adapter loads from the SSP SDK.
 */
public class AdSdkManager {
    public static final String NO_AD_SOURCE = "no ad source";
    private static final AdSdkManager instance = new AdSdkManager();
    /**
     * Volatile, because the engine is set by initSdk and read by load and isVideoAdEnabled.
     */
    private static volatile AdEngine engine;
    private static Context startedFor;

    public static AdSdkManager getInstance() {
        return instance;
    }

    /**
     * Starts the ad SDKs: the SSP client on the ad server (setting "bpdzz.ads.url") and the mediation
     * engine on its config server (setting "bpdzz.mediation.url"), both on this machine by default.
     */
    public static void initSdk() {
        Context context = BaseApp.instance();
        // Screens call this on every creation: the SDKs start once for the application.
        if (context == startedFor) {
            return;
        }
        startedFor = context;
        // Without the system property, both SDKs point at ports on localhost.
        QyClient.init(context, System.getProperty("bpdzz.ads.url", "http://127.0.0.1:8081"));
        engine = AdEngine.create(context, context.getPackageName(),
                System.getProperty("bpdzz.mediation.url", "http://127.0.0.1:8082/config"));
    }

    /** The game's report of a failure on its side: an event for the app's API server. */
    public static void reportFailure(String exception, String message) {
        LogUtils.log("AdSdkManager cosFailData ", exception, " ", message);
        // The result of the post is ignored by an EmptyObserver, so a failed report goes unnoticed
        // here.
        ApiService.Companion.getInstance().postEvent("cosFailData", exception + ": " + message).subscribe(new EmptyObserver());
    }

    /** Whether rewarded videos can be had: once the ad SDKs are started. */
    public boolean isVideoAdEnabled() {
        return engine != null;
    }

    /**
     * Loads one ad for an ad slot (a mediation slot key; the game's position name is the request's
     * scene) and shows it as its SDK object is: a rewarded video or full-screen ad shows itself, a
     * banner or native ad hands its view to place. The ad type and size are the slot's, which its
     * config sets.
     */
    public void load(Activity activity, String slot, String posName, AdListener listener) {
        // Read once into a local, so the null check and the use see the same engine.
        AdEngine current = engine;
        if (current == null) {
            listener.onFailed(NO_AD_SOURCE);
            return;
        }
        AdTask.RequestInfo info = new AdTask.RequestInfo();
        // A missing position name is sent as an empty scene.
        info.scene = posName != null ? posName : "";
        new AdTask(current, slot, info, activity).load(new AdLoadCallback() {
            @Override
            public void onAdLoaded(AdTask task, List<AdnAdapter> adAdapters) {
                // Only the first ad is shown, and the others are left unused. An empty list would
                // throw here.
                show(activity, adAdapters.get(0), listener);
            }

            @Override
            public void onAdLoadFailed(AdTask task, @Nullable IAdn adn, @Nullable AdError error) {
                listener.onFailed(error != null ? error.getErrorMessage() : NO_AD_SOURCE);
            }
        });
    }

    private void show(Activity activity, AdnAdapter ad, AdListener listener) {
        Object detail = ad.getAdProduct().getSdkDetail();
        // A rewarded video is complete when its reward is verified, a full-screen video at its end.
        int completeEvent = detail instanceof IQyRewardVideoAd ? SspAdnAdapter.EVENT_REWARD_VERIFY : SspAdnAdapter.EVENT_VIDEO_COMPLETE;
        // The listener must be set before the ad is shown, so that its first shown and click
        // events are heard.
        ad.setInteractionListener(new AdnAdapter.InteractionListener() {
            // Starts at listener creation, in case the ad never reports onAdShown.
            private long shownAt = SystemClock.elapsedRealtime();
            private boolean clicked;

            @Override
            public void onAdShown(AdnAdapter ad) {
                shownAt = SystemClock.elapsedRealtime();
            }

            @Override
            public void onAdClicked(AdnAdapter ad, @Nullable ClickType clickType) {
                clicked = true;
            }

            @Override
            public void onAdClosed(AdnAdapter ad) {
                listener.onClosed(clicked);
            }

            @Override
            public void onAdEvent(AdnAdapter ad, int eventId, @Nullable Object extra) {
                if (eventId == completeEvent) {
                    // Whole seconds, truncated: 15999 ms gives 15.
                    listener.onVideoComplete((int) ((SystemClock.elapsedRealtime() - shownAt) / 1000));
                }
            }

            @Override
            public void onDownloadStatusChanged(AdnAdapter ad, int downloadStatus) {
            }
        });
        View view = null;
        if (detail instanceof IQyRewardVideoAd) {
            // A false result fails the load before onLoaded, and the interaction listener stays
            // set.
            if (!((IQyRewardVideoAd) detail).showRewardVideoAd(activity)) {
                listener.onFailed("reward video not valid");
                return;
            }
        } else if (detail instanceof IQyFullScreenAd) {
            ((IQyFullScreenAd) detail).showAd(activity);
        } else {
            // Any other object is cast to View. A different type throws ClassCastException, and a
            // null detail gives a null view.
            view = detail instanceof IQyBanner ? ((IQyBanner) detail).getBannerView() : (View) detail;
        }
        // Called after the show call returns, so a full-screen or rewarded ad is already on
        // screen.
        listener.onLoaded(new CAdData(view));
    }

    /** Hears one ad, on the main thread. */
    public interface AdListener {
        /** The ad is shown; a banner or native ad hands its view to place. */
        void onLoaded(CAdData ad);

        void onClosed(boolean clicked);

        /** A video ad played to its end, or a rewarded one to its reward (the seconds since it showed). */
        void onVideoComplete(int time);

        void onFailed(String message);
    }
}
