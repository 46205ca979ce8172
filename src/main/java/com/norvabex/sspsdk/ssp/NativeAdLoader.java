/*
 * Implements the public ad-loading entry points, one method per format. Each method checks the
 * slot's code id, then either builds an AdRequest with an ad type and a callback, or hands the
 * slot to a format-specific loader. Request results come back through AdProviderCallback. Reward,
 * roll and banner outcomes delivered here are posted through MainThreadExecutor or the main looper
 * before they reach the caller's listener, while full-screen errors run on the callback's own
 * thread. SdkSwitch.isOpen() does two jobs: it skips the code-id check for splash, full-screen and
 * native loads, and it sets the realtime flag of reward requests.
 */
package com.norvabex.sspsdk.ssp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.norvabex.sspsdk.IQYNative;
import com.norvabex.sspsdk.IQyBanner;
import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.constant.AdType;
import com.norvabex.sspsdk.thread.MainThreadExecutor;
import com.norvabex.sspsdk.util.SspLog;
import com.norvabex.sspsdk.util.StringUtils;
import com.norvabex.sspsdk.feedback.FeedbackReporter;
import com.norvabex.sspsdk.ssp.banner.BannerAdLoader;
import com.norvabex.sspsdk.ssp.callback.AdErrorCallback;
import com.norvabex.sspsdk.ssp.model.AdData;
import com.norvabex.sspsdk.ssp.model.AdResponse;
import com.norvabex.sspsdk.ssp.express.ExpressFactory;
import com.norvabex.sspsdk.ssp.fullscreen.FullScreenAdFactory;
import com.norvabex.sspsdk.ssp.view.RollAdView;
import com.norvabex.sspsdk.ssp.provider.AdProviderCallback;
import com.norvabex.sspsdk.ssp.provider.AdRequest;
import com.norvabex.sspsdk.ssp.splash.SplashAd;
import com.norvabex.sspsdk.ssp.trueview.RewardVideoAd;
import com.norvabex.sspsdk.ssp.trueview.RewardVideoInfo;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class NativeAdLoader implements IQYNative {
    /**
     * Handed to the splash, roll, reward, full-screen, banner and native loaders and views built
     * below.
     */
    private final Context context;

    public NativeAdLoader(Context context) {
        this.context = context;
    }

    @Override
    public final void loadRewardVideoAd(
            @NonNull final QyAdSlot slot,
            @NonNull final RewardVideoAdListener listener) {
        // An empty code id with a non-null listener ends the load with error 6, delivered
        // synchronously on the calling thread rather than posted.
        if (failIfInvalid(slot.getCodeId(), listener)) {
            return;
        }

        slot.getCodeId();

        // Only the reward path starts the feedback reporter before its request.
        FeedbackReporter.instance().start();

        AdRequest.instance()
                .setSlot(slot)
                .adType(AdType.REWARD)
                .setRealtime(SdkSwitch.isOpen())
                .setCallback(new AdProviderCallback() {
                    @Override
                    public void onSuccess(@NonNull AdResponse response) {
                        final List<AdData> ads = response.getAds();
                        // Only the first ad in the response is used; a null or empty list is
                        // reported as error 5, posted to the main thread like the other outcomes.
                        final AdData ad = ads != null && ads.size() > 0 ? ads.get(0) : null;
                        if (ad == null) {
                            MainThreadExecutor.get().post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError(5, "has empty ad.");
                                }
                            });
                            return;
                        }

                        // Union ads go to a RewardVideoAd that receives the listener, and that
                        // instance is not kept here. Other ads are wrapped in a RewardVideoInfo
                        // that carries the slot's video orientation.
                        if (ad.isUnionAd()) {
                            new RewardVideoAd(context, slot, ad, listener);
                        } else {
                            final RewardVideoInfo rewardInfo =
                                    new RewardVideoInfo(slot, slot.getVideoAdOrientation(), ad);

                            // Posted to the main looper, so onRewardVideoAdLoad runs after this
                            // callback returns and never inside it.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onRewardVideoAdLoad(rewardInfo);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int code, @NonNull String message) {
                        // Request errors keep their code and message and are only moved through
                        // MainThreadExecutor.
                        MainThreadExecutor.get().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(code, message);
                            }
                        });
                    }
                })
                .build().execute();
    }

    @Override
    public final void loadSplashAd(
            @NonNull final QyAdSlot slot,
            @NonNull final SplashAdListener listener) {
        // With the switch open the code-id check is skipped entirely, so an empty code id reaches
        // SplashAd. With it closed, an empty id and a non-null listener fail with error 6.
        if (!SdkSwitch.isOpen() && failIfInvalid(slot.getCodeId(), listener)) {
            return;
        }

        slot.getCodeId();

        // SplashAd does the whole splash load, including its request, and a fresh one is built on
        // each call.
        new SplashAd(context).load(slot, listener);
    }

    @Override
    public final void loadFullScreenAd(
            @NonNull final QyAdSlot slot,
            @NonNull final FullScreenAdListener listener) {
        // Same switch rule as the splash path.
        if (!SdkSwitch.isOpen() && failIfInvalid(slot.getCodeId(), listener)) {
            return;
        }

        slot.getCodeId();

        AdRequest.instance().adType(AdType.FULL_SCREEN)
                .setRealtime(true)
                .setSlot(slot)
                .setCallback(new AdProviderCallback() {
                    @Override
                    public void onSuccess(@NonNull AdResponse response) {
                        // The whole response goes to the factory, which decides what to build;
                        // unlike the reward path, no empty-list check happens here.
                        FullScreenAdFactory.createFullScreenAd(slot, response, context, listener);
                    }

                    @Override
                    public void onError(int code, @NonNull String message) {
                        // Errors are delivered on the callback's thread, not posted. A listener
                        // that throws is caught and logged, so the exception does not propagate
                        // out of onError.
                        try {
                            listener.onError(code, message);
                        } catch (Throwable e) {
                            SspLog.e("loadPauseAd onError: ", e);
                        }
                    }
                }).build().execute();
    }

    @Override
    public final void loadRollAd(
            @NonNull final QyAdSlot slot,
            @NonNull final RollAdListener listener) {
        if (failIfInvalid(slot.getCodeId(), listener)) {
            return;
        }

        slot.getCodeId();

        AdRequest.instance()
                .setSlot(slot)
                .adType(AdType.ROLL)
                .setCallback(new AdProviderCallback() {
                    @Override
                    public void onSuccess(@NonNull AdResponse response) {
                        // The roll view is built from the entire response on the callback thread.
                        // A null roll view means creation failed and becomes error 4.
                        final RollAdView rollAdView = new RollAdView(context, response, slot);
                        if (rollAdView.getRollView() != null) {
                            MainThreadExecutor.get().post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onRollAdLoad(rollAdView);
                                }
                            });
                        } else {
                            MainThreadExecutor.get().post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError(4, "ad view create error.");
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int code, @NonNull String message) {
                        MainThreadExecutor.get().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(code, message);
                            }
                        });
                    }
                })
                .build().execute();
    }

    @Override
    public final void loadBannerAd(
            @NonNull QyAdSlot slot,
            @NonNull final BannerAdListener listener) {
        if (failIfInvalid(slot.getCodeId(), listener)) {
            return;
        }

        slot.getCodeId();

        // BannerAdLoader calls this wrapper from its request callback. The wrapper re-posts both
        // outcomes through MainThreadExecutor, so the caller's listener is reached only that way.
        BannerAdLoader.load(context, slot, new BannerAdListener() {
            @Override
            public void onError(final int code, @NonNull final String message) {
                MainThreadExecutor.get().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(code, message);
                    }
                });
            }

            @Override
            public void onBannerAdLoad(final IQyBanner banner) {
                MainThreadExecutor.get().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBannerAdLoad(banner);
                    }
                });
            }
        });
    }

    @Override
    public final void loadNativeAd(
            @NonNull QyAdSlot slot,
            @NonNull final QYNativeAdListener listener) {

        if (!SdkSwitch.isOpen() && failIfInvalid(slot.getCodeId(), listener)) {
            return;
        }

        // init runs on every native load, before load.
        ExpressFactory.init();
        ExpressFactory.load(context, slot, listener);
    }

    /**
     * Returns true only when the code id is empty and a callback exists to receive error 6. A null
     * callback makes it return false, so the load goes on even with an empty id.
     */
    private static boolean failIfInvalid(String codeId, AdErrorCallback callback) {
        if (StringUtils.isEmpty(codeId) && callback != null) {
            callback.onError(6, "code id or load callback is null");
            return true;
        }
        return false;
    }
}
