/*
 * Loads one union-network full-screen ad for an AdData and reports the outcome both to a
 * ResultCallback and to LoadStatsReporter, with the time elapsed since construction. The
 * constructor starts the load, so creating the object is the whole call, and the network then
 * answers through onAdLoad, onNativeAdLoad or onError. Ads arriving through onAdLoad are wrapped
 * as UnionFullScreenAd, while those arriving through onNativeAdLoad must first build their view
 * through NativeFullScreenAdImpl.
 */
package com.norvabex.sspsdk.ssp.fullscreen;

import android.content.Context;
import android.os.SystemClock;

import com.norvabex.sspsdk.IQyFullScreenAd;
import com.norvabex.sspsdk.util.ParamUtils;
import com.norvabex.sspsdk.util.SspLog;
import com.norvabex.sspsdk.ssp.model.AdData;
import com.norvabex.sspsdk.ssp.tracking.LoadStatsReporter;
import com.norvabex.unionsdk.QiAd;
import com.norvabex.unionsdk.QiClient;
import com.norvabex.unionsdk.QiClientFactory;
import com.norvabex.unionsdk.QiNativeAd;
import com.norvabex.unionsdk.QiSlot;

import java.util.List;

final class FullScreenAdLoader implements QiClient.AdListener, QiClient.NativeAdListener {

    private final Context context;
    /**
     * Captured when the object is created, so the reported load time includes the client lookup.
     */
    private final Long startTime = SystemClock.elapsedRealtime();
    private final AdData adData;
    private final ResultCallback<IQyFullScreenAd> loadListener;

    FullScreenAdLoader(int adType, AdData adData, Context context,
        ResultCallback<IQyFullScreenAd> adLoadListener) {
        // The fields are set before the client lookup because its failure path calls onError,
        // which reads adData and loadListener.
        this.loadListener = adLoadListener;
        this.adData = adData;
        this.context = context;

        QiClient qiClient;
        try {
            qiClient = QiClientFactory.getQiClient(adData.getAdnType(), context);
        } catch (Throwable t) {
            onError(-999, "adn type not support!");
            return;
        }

        QiSlot qiSlot = new QiSlot.Builder()
            .codeId(adData.getCodeId())
            .count(1)
            .adType(adType)
            .token(adData.getToken())
            .build();
        // Type 6 goes to loadTemplateAd; every other type goes to loadAd with the same slot.
        if (6 == adType) {
            // 模板渲染广告
            qiClient.loadTemplateAd(qiSlot, this);
        } else {
            qiClient.loadAd(qiSlot, this);
        }
    }

    public void onAdLoad(List<QiAd> loadedAds) {
        adData.getAdId();
        // Only the first returned ad is used; an empty list would throw before success or stats
        // are reported.
        UnionFullScreenAd unionFullScreenAd = new UnionFullScreenAd(adData, loadedAds.get(0));
        loadListener.onSuccess(unionFullScreenAd);
        Long endTime = SystemClock.elapsedRealtime();
        LoadStatsReporter.getInstance().reportLoad(adData, endTime - startTime,
            "", 0, true);
    }

    public void onError(int code, String msg) {
        String errorMsg = ParamUtils.getErrorMessage(adData.getAdnType(), code, msg);
        SspLog.log("ssp_full_screen",
            "loadTemplateAd(): error, adId:" + adData.getAdId() + ";" + errorMsg);
        // The listener gets code 12 with the formatted message, while the stats keep the network's
        // own code and message.
        loadListener.onError(12, errorMsg);
        Long endTime = SystemClock.elapsedRealtime();
        LoadStatsReporter.getInstance().reportLoad(adData, endTime - startTime,
            msg, code, false);
    }

    public void onNativeAdLoad(List<QiNativeAd> loadedAds) {
        adData.getAdId();
        final QiNativeAd loadedAd = loadedAds.get(0);
        final NativeFullScreenAd nativeFullScreenAd = new NativeFullScreenAd(adData, loadedAd);
        final NativeFullScreenAdImpl nativeAdImpl = new NativeFullScreenAdImpl(adData, loadedAd,
            context, nativeFullScreenAd);
        // View creation failures reach the listener as code 13.
        nativeAdImpl.createView(new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object view) {
                loadListener.onSuccess(nativeAdImpl);
            }

            @Override
            public void onError(int code, String message) {
                String errorMsg = ParamUtils.getErrorMessage(adData.getAdnType(), code, message);
                loadListener.onError(13, errorMsg);
            }
        });
        // The load is recorded as successful once the network returns an ad, whatever createView
        // later reports.
        Long endTime = SystemClock.elapsedRealtime();
        LoadStatsReporter.getInstance().reportLoad(adData, endTime - startTime,
            "", 0, true);
    }
}
