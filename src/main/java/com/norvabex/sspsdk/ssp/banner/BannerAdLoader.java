/*
 * Requests one banner ad and turns the first ad of the response into a banner object for the
 * listener. Direct ads become a BaseBannerAd at once. Union ads trigger a second load through the
 * union client, keyed by the ad's app id, and become a UnionNativeBannerAd when that client
 * answers. Every outcome, success or error, goes to the single listener passed in, on whatever
 * thread the callback runs. The load time and result of each union load go to LoadStatsReporter.
 */
package com.norvabex.sspsdk.ssp.banner;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.norvabex.sspsdk.IQYNative;
import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.constant.AdType;
import com.norvabex.sspsdk.util.ParamUtils;
import com.norvabex.sspsdk.util.SspLog;
import com.norvabex.sspsdk.ssp.model.AdData;
import com.norvabex.sspsdk.ssp.model.AdResponse;
import com.norvabex.sspsdk.ssp.union.AdTypeResolver;
import com.norvabex.sspsdk.ssp.provider.AdProviderCallback;
import com.norvabex.sspsdk.ssp.provider.AdRequest;
import com.norvabex.sspsdk.ssp.tracking.LoadStatsReporter;
import com.norvabex.unionsdk.QiClient;
import com.norvabex.unionsdk.QiClientFactory;
import com.norvabex.unionsdk.QiNativeAd;
import com.norvabex.unionsdk.QiSlot;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class BannerAdLoader {
    public static void load(
            final Context context,
            final QyAdSlot slot,
            final IQYNative.BannerAdListener listener) {

        // Realtime is always true for banners.
        AdRequest.instance().adType(AdType.BANNER).setRealtime(true)
                .setSlot(slot).setCallback(new AdProviderCallback() {
            @Override
            public void onSuccess(@NonNull AdResponse response) {
                try {
                    List<AdData> ads = response.getAds();
                    // A null or empty ad list is error 5, and any ads after the first are ignored.
                    if (ads == null || ads.size() <= 0) {
                        listener.onError(5, "has empty ad.");
                        return;
                    }
                    AdData ad = ads.get(0);

                    if (ad.isUnionAd()) {
                        // Taken before the union load, so each stats report carries the elapsed
                        // union load time.
                        final long startTime = System.currentTimeMillis();
                        final AdData adData = ad;

                        QiClient client = QiClientFactory.getQiClient(ad.getAppId(), context);
                        // Asks for one ad (count 1) using the union ad's code id and token. The
                        // union ad type is resolved from both the slot's code id and the ad's code
                        // id.
                        client.loadAd(new QiSlot.Builder()
                                        .codeId(ad.getCodeId())
                                        .count(1)
                                        .adType(AdTypeResolver.instance().resolve(slot.getCodeId(), ad.getCodeId()))
                                        .token(ad.getToken())
                                        .build(),
                                new QiClient.NativeAdListener() {
                                    public void onError(int code, String message) {
                                        // Union failures reach the listener as error 12, with a
                                        // message built from the app id and the union code and
                                        // message. The stats report keeps the raw code and
                                        // message, with success false.
                                        String errorMessage = ParamUtils.errorMessage(adData.getAppId(), code, message);
                                        SspLog.e("ssp_Banner", "loadTemplateAd(): error, adId:" + adData.getAdId()
                                                + ";" + errorMessage);
                                        listener.onError(12, errorMessage);

                                        LoadStatsReporter.instance().report(adData,
                                                System.currentTimeMillis() - startTime,
                                                message, code, false);
                                    }

                                    public void onNativeAdLoad(List<QiNativeAd> list) {
                                        adData.getAdId();
                                        // An empty union list is error 12 with code -999 inside
                                        // the message, and this return skips the stats report.
                                        if (list == null || list.size() <= 0) {
                                            listener.onError(12,
                                                    ParamUtils.errorMessage(adData.getAppId(), -999, "adn callback list is empty."));
                                            return;
                                        }

                                        BaseBannerAd banner = new UnionNativeBannerAd(context,
                                                adData, list.get(0), slot);

                                        // A null banner view, as when the ad's URL is empty, is
                                        // error 4. The stats report below still records success
                                        // because it runs after either branch.
                                        if (banner.getBannerView() != null) {
                                            listener.onBannerAdLoad(banner);
                                        } else {
                                            listener.onError(4, "create ad view error.");
                                        }

                                        LoadStatsReporter.instance().report(adData,
                                                System.currentTimeMillis() - startTime,
                                                "", 0, true);
                                    }
                                });
                    } else {
                        // Direct ads use BaseBannerAd with the same null-view check and no stats
                        // report.
                        BaseBannerAd banner = new BaseBannerAd(context, ad, slot);
                        if (banner.getBannerView() != null) {
                            listener.onBannerAdLoad(banner);
                        } else {
                            listener.onError(4, "create ad view error.");
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown while this method runs becomes error 2, carrying the
                    // exception message.
                    SspLog.e("ssp_Banner", "getBannerAd onSuccess: ", e);
                    listener.onError(2, e.getMessage());
                }
            }


            @Override
            public void onError(int code, @NonNull String message) {
                // A listener that throws is logged, so the exception does not leave onError.
                try {
                    listener.onError(code, message);
                } catch (Throwable throwable) {
                    SspLog.e("ssp_Banner", "onError: ", throwable);
                }
            }
        }).build().execute();
    }
}
