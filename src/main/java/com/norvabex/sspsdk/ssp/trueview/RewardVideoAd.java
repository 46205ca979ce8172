/*
 * Wraps one reward-video ad from a union ad network (QiClient) behind the IQyRewardVideoAd
 * interface. The constructor starts a template-ad load at once and reports the result to the
 * caller's RewardVideoAdListener and to LoadStatsReporter. On success, the first QiAd returned is
 * kept and wired to an internal interaction listener. That listener passes show, click, close,
 * completion, error and reward callbacks on to the app's IAdInteractionListener while reporting
 * events through AdEventReporter and FeedbackReporter. Atomic flags gate rewards on a prior
 * impression and run each reward step at most once per instance.
 */
package com.norvabex.sspsdk.ssp.trueview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norvabex.sspsdk.IQYNative;
import com.norvabex.sspsdk.IQyRewardVideoAd;
import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.constant.AdEvent;
import com.norvabex.sspsdk.constant.ClickArea;
import com.norvabex.sspsdk.constant.ExtraKey;
import com.norvabex.sspsdk.util.ParamUtils;
import com.norvabex.sspsdk.util.SspLog;
import com.norvabex.sspsdk.feedback.FeedbackReporter;
import com.norvabex.sspsdk.ssp.model.AdData;
import com.norvabex.sspsdk.ssp.tracking.AdEventReporter;
import com.norvabex.sspsdk.ssp.tracking.LoadStatsReporter;
import com.norvabex.sspsdk.ssp.tracking.TrackingEvent;
import com.norvabex.unionsdk.QiAd;
import com.norvabex.unionsdk.QiClient;
import com.norvabex.unionsdk.QiClientFactory;
import com.norvabex.unionsdk.QiSlot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RewardVideoAd implements IQyRewardVideoAd {
    /**
     * Gates onRewardVerify: a reward callback arriving before onAdShow is only recorded and then
     * dropped.
     */
    private final AtomicBoolean impressed = new AtomicBoolean(false);
    /**
     * This flag and the two below each guard one step of onRewardVerify with compareAndSet, so
     * repeated or concurrent reward callbacks run each step at most once.
     */
    private final AtomicBoolean incentiveSent = new AtomicBoolean(false);
    private final AtomicBoolean rewardSent = new AtomicBoolean(false);
    private final AtomicBoolean rewardReported = new AtomicBoolean(false);

    private final QyAdSlot adSlot;
    private final AdData adItem;
    private QiAd qiAd;
    private IAdInteractionListener interactionListener;

    /**
     * 联盟广告的交互回调
     */
    private final QiAd.InteractionListener qiInteractionListener = new QiAd.InteractionListener() {
        // The impressed flag is set before the impression and start events are reported; it is the
        // flag onRewardVerify checks before granting anything.
        @Override
        public void onAdShow() {
            if (adItem != null) {
                impressed.set(true);
                AdEventReporter.getInstance().reportEvent(adItem, AdEvent.AD_EVENT_IMPRESSION, null);
                AdEventReporter.getInstance().reportEvent(adItem, AdEvent.AD_EVENT_START, null);
            }
            FeedbackReporter.getInstance().record(adItem.getAdId(), "onAdShow()");
            if (interactionListener != null) {
                interactionListener.onAdShow();
            }
        }

        @Override
        public void onAdClick() {
            if (adItem != null) {
                final Map<ExtraKey, Object> adExtras = new HashMap<>(1);
                adExtras.put(ExtraKey.KEY_CLICK_AREA, ClickArea.GRAPHIC);
                AdEventReporter.getInstance().reportEvent(adItem, AdEvent.AD_EVENT_CLICK, adExtras);
            }
            if (interactionListener != null) {
                interactionListener.onAdClick();
            }
        }

        // A skip reaches the app as onAdClose, the same callback as a real close, but it is
        // reported as AD_EVENT_SKIP rather than AD_EVENT_CLOSE.
        @Override
        public void onSkippedVideo() {
            FeedbackReporter.getInstance().record(adItem.getAdId(), "onAdClose()");
            if (interactionListener != null) {
                interactionListener.onAdClose();
            }
            FeedbackReporter.getInstance().reportEvent(adItem, AdEvent.AD_EVENT_SKIP);
        }

        @Override
        public void onAdClose() {
            FeedbackReporter.getInstance().record(adItem.getAdId(), "onAdClose()");
            if (interactionListener != null) {
                interactionListener.onAdClose();
            }
            FeedbackReporter.getInstance().reportEvent(adItem, AdEvent.AD_EVENT_CLOSE);
        }

        @Override
        public void onVideoComplete() {
            if (adItem != null) {
                AdEventReporter.getInstance().reportEvent(adItem, AdEvent.AD_EVENT_COMPLETE, null);
            }
            FeedbackReporter.getInstance().record(adItem.getAdId(), "onVideoComplete()");
            if (interactionListener != null) {
                interactionListener.onVideoComplete();
            }
        }

        @Override
        public void onVideoError(int code, String message) {
            FeedbackReporter.getInstance().record(adItem.getAdId(), "onVideoError()", code, message);
            if (interactionListener != null) {
                // The network's own code and message are folded into the message string; the app
                // always receives code 13 here, while load failures in the constructor use 12.
                interactionListener.onVideoError(13, ParamUtils.formatAdnError(
                        adItem.getAdnType(),
                        code,
                        message));
            }
            FeedbackReporter.getInstance().reportEvent(adItem, AdEvent.AD_EVENT_FAILURE_HTTP_ERROR,
                    "code:" + code + ";msg:" + message);
        }

        @Override
        public void onDownloadStatusChanged(int status, int progress) {
            // Status 0 is ignored, 7 reports installed, 5 reports downloaded, and any other status
            // reports a download event carrying status and progress, e.g. status 3 at 40 gives
            // "status:3;progress:40".
            if (status == 0) { //初始状态
                return;
            }
            if (status == 7) {
                FeedbackReporter.getInstance().reportEvent(adItem, AdEvent.AD_EVENT_INSTALLED);
            } else if (status == 5) {
                FeedbackReporter.getInstance().reportEvent(adItem, AdEvent.AD_EVENT_DOWNLOADED);
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("status:");
                sb.append(status);
                sb.append(";progress:");
                sb.append(progress);
                FeedbackReporter.getInstance().reportEvent(adItem, AdEvent.AD_EVENT_DOWNLOAD, sb.toString());
            }
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            if (adItem == null || !impressed.get()) { //当前无广告或者未展示
                FeedbackReporter.getInstance().record(adItem.getAdId(), "onRewardVerify() err", impressed.get());
                return;
            }
            // incentiveSent is claimed before the listener is checked, so if no listener is set at
            // the first closed-loop reward, the "pre" callback with checkInfo is never delivered,
            // though the incentive event is still reported.
            if (adItem.getClosedLoop() == 1) { // 闭环，首次上报 incentive 事件回调onRewardVerify(checkInfo)
                if (incentiveSent.compareAndSet(false, true)) {
                    AdEventReporter.getInstance().reportEvent(adItem, AdEvent.AD_EVENT_INCENTIVETASK, null);

                    if (interactionListener != null) {
                        final HashMap<String, Object> map = new HashMap<>(2);
                        map.put("verifyType", "pre");

                        final Object checkInfo = adItem.getCheckInfo(TrackingEvent.TRACKING_INCENTIVETASK);
                        map.put("checkInfo", checkInfo);

                        FeedbackReporter.getInstance().record(adItem.getAdId(), "onRewardVerify() pre", checkInfo);
                        interactionListener.onRewardVerify(map);
                    }
                }
            }

            if (interactionListener != null) {
                // rewardSent is only claimed while a listener is set, so a listener attached later
                // can still get the reward on a later callback. Closed-loop ads get a "real"
                // verification map after getRewardVerifyDelay milliseconds on the main thread;
                // other ads get onRewardVerify(null) at once.
                if (rewardSent.compareAndSet(false, true)) {
                    if (adItem.getClosedLoop() == 1) {
                        //二次验证
                        int delay = adItem.getRewardVerifyDelay();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (adItem == null) {
                                    return;
                                }
                                final HashMap<String, Object> map = new HashMap<>(4);
                                map.put("verifyType", "real");
                                map.put("impressionId", adItem.getImpressionId());
                                map.put("videoId", adSlot.getVideoId());
                                map.put("albumId", adSlot.getAlbumId());
                                SspLog.log("ssp_reward", "onRewardVerify");
                                FeedbackReporter.getInstance().record(adItem.getAdId(), "onRewardVerify()");
                                // The listener is read again when the delayed task runs, so
                                // replacing or clearing it during the delay is respected.
                                if (interactionListener != null) {
                                    interactionListener.onRewardVerify(map);
                                }
                            }
                        }, delay);
                    } else {
                        FeedbackReporter.getInstance().record(adItem.getAdId(), "onRewardVerify()");
                        interactionListener.onRewardVerify(null);
                    }
                }
            }
            //激励成功
            if (rewardReported.compareAndSet(false, true)) {
                LoadStatsReporter.getInstance().reportReward();
                FeedbackReporter.getInstance().reportEvent(adItem, AdEvent.AD_EVENT_INCENTIVETASK);
            }
        }
    };

    /**
     * startTime measures load duration for every reportLoadResult call below, including the
     * unsupported-network path.
     */
    public RewardVideoAd(Context context,
                         QyAdSlot adSlot,
                         AdData adItem,
                         IQYNative.RewardVideoAdListener listener) {
        this.adSlot = adSlot;
        this.adItem = adItem;
        final long startTime = System.currentTimeMillis();

        QiClient qiClient;
        try {
            // If no client can be made for the ad's network type, the caller gets error 12 with
            // code -999 and the constructor returns with qiAd still null, so isValid stays false.
            qiClient = QiClientFactory.getQiClient(adItem.getAdnType(), context);
        } catch (Throwable tr) {
            //adn 匹配异常，直接回调 onError
            listener.onError(
                    12,
                    ParamUtils.formatAdnError(adItem.getAdnType(), -999, "adn type not support!"));
            LoadStatsReporter.getInstance().reportLoadResult(adItem, System.currentTimeMillis() - startTime, "adn type not support!", -999, false);
            return;
        }
        // Orientation 1 passes through unchanged; any other slot value becomes 2.
        int videoAdOrientation = adSlot.getVideoAdOrientation() == 1
                ? 1
                : 2;
        QiSlot qiSlot = new QiSlot.Builder().codeId(adItem.getCodeId())
                .count(1)
                .adType(4)
                .orientation(videoAdOrientation)
                .token(adItem.getToken()).build();
        qiSlot.setMute(adSlot.isMute());
        qiClient.loadTemplateAd(qiSlot, new QiClient.AdListener() {
            @Override
            public void onError(int code, String errMsg) {
                final String msg = ParamUtils.formatAdnError(adItem.getAdnType(), code, errMsg);
                SspLog.log("ssp_reward",
                        "loadTemplateAd(): error, adId:"
                                + adItem.getAdId()
                                + ";"
                                + msg);
                listener.onError(12, msg);
                LoadStatsReporter.getInstance().reportLoadResult(adItem, System.currentTimeMillis() - startTime, errMsg, code, false);
            }

            @Override
            public void onAdLoad(List<QiAd> list) {
                // An empty or null list is error 12 with -999 as the union code, like a failed load.
                if (list != null && list.size() > 0) {
                    // Only the first ad is used, and the interaction listener is attached before
                    // the caller hears the ad loaded, so a show started inside that callback
                    // already has its events routed.
                    qiAd = list.get(0);
                    qiAd.setInteractionListener(qiInteractionListener);
                    listener.onRewardVideoAdLoad(RewardVideoAd.this);
                    LoadStatsReporter.getInstance().reportLoadResult(adItem, System.currentTimeMillis() - startTime, "", 0, true);
                } else {
                    listener.onError(12, ParamUtils.formatAdnError(adItem.getAdnType(), -999, "adn callback list is empty."));
                    LoadStatsReporter.getInstance().reportLoadResult(adItem, System.currentTimeMillis() - startTime, "adn callback list is empty.", -999, false);
                }
            }
        });
    }

    @Override
    public int getAdId() {
        return adItem.getAdId();
    }

    @Override
    public void destroy() {
        // Clearing qiAd after destroy makes isValid false and makes a later show return false.
        if (qiAd != null) {
            qiAd.destroy();
            qiAd = null;
        }
    }

    @Override
    public boolean isValid() {
        return qiAd != null && qiAd.isValid();
    }

    @Override
    public Map<String, String> getAdExtra() {
        FeedbackReporter.getInstance().record(adItem.getAdId(), "getAdExtra():", adItem.getAdExtra());
        return adItem.getAdExtra();
    }

    @Override
    public void setRewardVideoAdInteractionListener(
            IAdInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    @Override
    public boolean showRewardVideoAd(Activity activity) {
        // Returns false instead of throwing when show fails, including when no ad has loaded and
        // qiAd is null.
        try {
            qiAd.show(activity);
            return true;
        } catch (Exception e) {
            SspLog.log("showRewardVideoAd(): ", e);
        }
        return false;
    }

}
