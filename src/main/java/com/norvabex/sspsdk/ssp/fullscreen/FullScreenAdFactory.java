/*
 * Builds the full-screen ad for the first ad in an AdResponse and hands it to the caller's
 * FullScreenAdListener. Union ads are loaded from their network through FullScreenAdLoader, while
 * other ads are built by FullScreenAdImpl around a BaseFullScreenAd. On both paths, success is
 * passed through TaskExecutor.execute, while errors reach the listener directly from the callback.
 */
package com.norvabex.sspsdk.ssp.fullscreen;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.norvabex.sspsdk.IQYNative;
import com.norvabex.sspsdk.IQyFullScreenAd;
import com.norvabex.sspsdk.QyAdSlot;
import com.uc.browser.download.util.TaskExecutor;
import com.norvabex.sspsdk.ssp.model.AdData;
import com.norvabex.sspsdk.ssp.model.AdResponse;
import com.norvabex.sspsdk.ssp.union.AdTypeResolver;

public final class FullScreenAdFactory {

    public static void createFullScreenAd(@NonNull QyAdSlot qyAdSlot,
        @NonNull AdResponse adResponse, Context context,
        @NonNull IQYNative.FullScreenAdListener listener) {
        // Only the first ad is used; an empty list throws here.
        final AdData adData = adResponse.getAds().get(0);
        if (adData.isUnionAd()) {
            // Union full-screen ads require an Activity context and fail at once with an exception
            // rather than a listener error.
            if (!(context instanceof Activity)) {
                throw new IllegalArgumentException(
                    "For full-screen ads, when calling QyClient.createAdNative to get IQYNative, the context parameter needs to use activity");
            }
            // The ad type sent to the network depends on both the slot's code id and the ad's own
            // code id.
            int adType = AdTypeResolver.getInstance().getAdType(qyAdSlot.getCodeId(),
                adData.getCodeId());
            new FullScreenAdLoader(adType, adData, context,
                new ResultCallback<IQyFullScreenAd>() {
                    @Override
                    public void onSuccess(final IQyFullScreenAd fullScreenAd) {
                        TaskExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFullScreenAdLoad(fullScreenAd);
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String msg) {
                        listener.onError(code, msg);
                    }
                });
        } else {
            final FullScreenAdImpl fullScreenAd = new FullScreenAdImpl(adData,
                context, new BaseFullScreenAd(adData));
            fullScreenAd.createView(new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object view) {
                    TaskExecutor.getInstance().execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                listener.onFullScreenAdLoad(fullScreenAd);
                            }
                        }
                    );
                }

                @Override
                public void onError(int code, String message) {
                    listener.onError(code, message);
                }
            });
        }
    }
}
