/*
 * Serves as the abstract base for one ad network inside an ad task: it fetches that network's
 * price, tracks a load through a status code and a load timeout, and hands loaded adapters back to
 * the task through callbacks. fetchPrice picks a price source, each source arms a price timeout
 * through sendPriceRequest, and onPriceReceived, onPriceError or the timeout end the wait by
 * posting the stored price callback. loadAd keeps the load callback and arms the load timeout;
 * subclass results go through onAdAdapterReady, handleLoadError, onLoadFailed or verifyAd into
 * onAdReceive or onAdError, and from there to notifyAdCallback. Show, click, close and event hooks
 * forward to the adapter and write event records. Subclasses override small price and
 * classification hooks that price cache entries and configure touch and overlay services.
 */
package com.elravo.sdk.business.adn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.api.DownloadApkInfo;
import com.elravo.api.IDownloadConfirmListener;
import com.elravo.api.IFetchDownloadApkInfoCallback;
import com.elravo.api.ISdkViewTouchService;
import com.elravo.api.ISdkWebOverlayService;
import com.elravo.api.SdkDebugEnvoy;
import com.elravo.api.SdkTestPlug;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.bidding.PriceCallback;
import com.elravo.sdk.business.bidding.ServerPriceCallback;
import com.elravo.sdk.business.cache.AdRecycleService;
import com.elravo.sdk.business.cache.BasicCacheInfo;
import com.elravo.sdk.business.cache.CacheItem;
import com.elravo.sdk.business.check.AdVerifier;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.config.server.ConfigServer;
import com.elravo.sdk.business.detective.AdDetective;
import com.elravo.sdk.business.detective.DetectiveExtraInfo;
import com.elravo.sdk.business.download.DownloadApkInfoProvider;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.business.fetchad.AdLoadCallback;
import com.elravo.sdk.business.fetchad.DemandAdCallback;
import com.elravo.sdk.business.monitor.AdnMonitor;
import com.elravo.sdk.business.repeat.AdRepeatChecker;
import com.elravo.sdk.constant.ClickType;
import com.elravo.sdk.constant.SdkConstants;
import com.elravo.sdk.dao.AdEventDao;
import com.elravo.sdk.db.AdEventRecord;
import com.elravo.sdk.service.SlideTouchService;
import com.elravo.sdk.service.WebOverlayService;
import com.elravo.sdk.stats.AdnStatsHelper;
import com.elravo.sdk.stats.AdnStatsTracker;
import com.elravo.sdk.stats.session.SessionStats;
import com.elravo.sdk.stats.wa.WaStatsHelper;
import com.elravo.sdk.util.DebugLogger;
import com.elravo.sdk.util.ReadyForShowHelper;
import com.elravo.sdk.util.StringUtil;
import com.elravo.sdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BaseAdnAdapter implements IAdn {
    private static final String TAG = "BaseAdn";
    /**
     * Concurrent queue of every adapter added through onAdAdapterReady; verifyAd clears it when
     * verification fails. getAdAdapters hands out copies, so callers never iterate the live queue.
     */
    protected Queue<AdnAdapter> adAdapters = new ConcurrentLinkedQueue<>();
    /**
     * Most recently readied adapter. onAdReceive prefers it over the queue when it picks the
     * product to report, and getPrice falls back to its product price.
     */
    @Nullable
    protected AdnAdapter adAdapter;
    /**
     * Load state: -1 before loading and 5 once loadAd runs. A load timeout sets 2. A later receive
     * or error then gives 4 or 3 instead of 1 or 0.
     */
    @SdkConstants.AdnStatus
    protected int status = -1;
    @Nullable
    protected AdRecycleService recycleService;
    @NonNull
    protected AdTask task;
    @NonNull
    protected AdnInfo adnInfo;
    /**
     * Set only by onPriceReceived. getPrice prefers it over any product price unless the adn has a
     * fixed price.
     */
    protected PriceInfo priceInfo;
    @NonNull
    protected String slotKey;
    /**
     * Set by the price timeout task; once true, onPriceReceived drops late prices. Volatile so a
     * write from the timeout task is seen by onPriceReceived on whatever thread calls it.
     */
    private volatile boolean priceTimedOut;
    @Nullable
    protected PriceCallback priceCallBack;
    @Nullable
    protected AdLoadCallback adCallBack;
    @Nullable
    protected DemandAdCallback demandCallBack;
    @Nullable
    protected DownloadApkInfoProvider downloadHandler;
    @NonNull
    protected ConfigServer serverConfig;
    @NonNull
    protected Context context;
    @NonNull
    protected Application application;
    @NonNull
    protected AdnStatsTracker stats;
    /**
     * Random ids are made per instance in the constructor; the empty defaults only hold until
     * then.
     */
    @NonNull
    protected String requestId = "";
    @NonNull
    protected String sessionId = "";
    /**
     * Both timeout tasks are kept as fields so ThreadUtil.removeCallbacks can cancel the exact
     * instance that was posted.
     */
    private final Runnable priceTimeoutTask = new Runnable() {
        public void run() {
            BaseAdnAdapter.this.onPriceTimeout();
        }
    };
    private final Runnable loadTimeoutTask = new Runnable() {
        public void run() {
            BaseAdnAdapter.this.onLoadTimeout();
        }
    };

    protected BaseAdnAdapter(@NonNull AdnInfo adnInfo, @NonNull AdTask task) {
        // init() runs before any field below is assigned, so an override must not read task,
        // adnInfo, serverConfig, context or stats; they are still null at that point.
        this.init();
        this.task = task;
        this.adnInfo = adnInfo;
        this.slotKey = task.getRequestSlotKey();
        this.serverConfig = task.getAdContext().getConfig();
        this.context = AdEngine.getContext();
        this.application = AdEngine.getApplication();
        this.stats = new AdnStatsTracker();
        this.requestId = UUID.randomUUID().toString();
        this.sessionId = UUID.randomUUID().toString();
    }

    /**
     * Arms the load timeout with the adn's own load timeout value. Unless onAdReceive, onAdError
     * or notifyAdCallback cancels it first, onLoadTimeout runs.
     */
    private void scheduleLoadTimeout() {
        long time = this.adnInfo.getLoadTimeout();
        DebugLogger.log("Noah-Core", this.task.getSessionId(), this.task.getSlotKey(), "BaseAdn", new String[]{this.getAdnInfo().getAdnName() + " post time out runnable", "timeout:" + time});
        ThreadUtil.postDelayed(2, this.loadTimeoutTask, time);
    }

    private void reportRequest() {
        List<AdnInfo> adn = new ArrayList<>();
        adn.add(this.adnInfo);
        WaStatsHelper.statsAdnRequest(this.task, this.sessionId, this.adnInfo);
        if (this.isBiddingAdn()) {
            SessionStats.statsBiddingRequest(this.task, this.sessionId, this.adnInfo.getLayerMode(), this.adnInfo.getLevel(), adn, this.adnInfo.getAdnId());
        } else {
            if (this.isDemandAdn()) {
                SessionStats.statsPhase(this.task, this.sessionId, "phase_ad_request_get_asset_price", this.adnInfo, true);
            }
        }

    }

    private boolean isBiddingAdn() {
        return this.adnInfo.getPriceType() == 1;
    }

    private boolean isDemandAdn() {
        return this.adnInfo.isDemand();
    }

    /**
     * Sends the receive phase result with requestId and a copy of the current adapter list, but
     * skips it for demand adns. Any error is also sent with its code, sub code and message. Called
     * from onLoadTimeout and onAdError.
     */
    private void reportReceiveResult(@Nullable AdError error) {
        if (!this.isDemandAdn()) {
            SessionStats.statsPhaseResult(this.task, this.requestId, "phase_ad_receive_get_asset", this.adnInfo, 0, this.getAdAdapters());
        }

        if (error != null) {
            WaStatsHelper.statsAdError(this.task, this.adnInfo, error.getErrorCode(), error.getErrorSubCode(), error.getErrorMessage());
        }

    }

    /**
     * Returns false without arming the price timeout when the task has no server price fetcher,
     * and fetchPrice then reports a price error. Otherwise the fetcher's success and failure lead
     * into onPriceReceived and onPriceError, and true is returned before either of them arrives.
     */
    @CallSuper
    private boolean fetchPriceFromServer() {
        DebugLogger.log("Noah-Core", this.task.getSessionId(), this.task.getSlotKey(), "BaseAdn", new String[]{"fetch price from server", "adn name:" + this.adnInfo.getAdnName() + " appKey: " + this.adnInfo.getAppKey() + " placementId: " + this.adnInfo.getPlacementId()});
        if (this.task.getServerPriceFetcher() == null) {
            return false;
        } else {
            this.sendPriceRequest();
            this.task.getServerPriceFetcher().fetchPrice(this.adnInfo, new ServerPriceCallback() {
                public void onSuccess(PriceInfo priceInfo) {
                    BaseAdnAdapter.this.onPriceReceived(priceInfo);
                }

                public void onFailure() {
                    BaseAdnAdapter.this.onPriceError();
                }
            });
            return true;
        }
    }

    /**
     * Marks the price as timed out before notifying, so any later onPriceReceived is ignored. The
     * callback still runs, with priceInfo left as it was, possibly null.
     */
    private void onPriceTimeout() {
        DebugLogger.log("Noah-Core", this.task.getSessionId(), this.task.getSlotKey(), "BaseAdn", new String[]{"fetch price timeout", "adn name:" + this.getAdnInfo().getAdnName()});
        this.priceTimedOut = true;
        this.notifyPriceCallback();
        this.task.reportEvent("adPriceTimeout", AdnStatsHelper.buildParams(this.adnInfo, null));
    }

    private void cancelPriceTimeout() {
        ThreadUtil.removeCallbacks(this.priceTimeoutTask);
    }

    private void schedulePriceTimeout() {
        // The delay comes from the per-adn config key price_time_out, and is 5000 when that key is
        // unset.
        int time = this.serverConfig.getAdnIntConfig(this.getSlotKey(), this.getAdnInfo().getAdnId(), "price_time_out", 5000);
        ThreadUtil.postDelayed(2, this.priceTimeoutTask, time);
    }

    private void cancelLoadTimeout() {
        ThreadUtil.removeCallbacks(this.loadTimeoutTask);
    }

    @CallSuper
    protected boolean fetchPriceFromAdBody() {
        DebugLogger.log("Noah-Core", this.task.getSessionId(), this.task.getSlotKey(), "BaseAdn", new String[]{"fetch price from ad body", "adn name:" + this.adnInfo.getAdnName() + " appKey: " + this.adnInfo.getAppKey() + " placementId: " + this.adnInfo.getPlacementId()});
        this.sendPriceRequest();
        return true;
    }

    public void attachRecyleService(AdRecycleService recycleService) {
        this.recycleService = recycleService;
    }

    /**
     * Readiness check for the calling thread. isReadyForShow calls it directly on the main thread
     * and otherwise defers to ReadyForShowHelper.
     */
    public abstract boolean isReadyForShowImpl();

    /**
     * Cancels the pending timeout and notifies the price callback without a price. It does not
     * check priceTimedOut. A notify task that runs after the callback was cleared finds null and
     * does nothing.
     */
    protected final void onPriceError() {
        this.task.reportEvent("adPriceError", AdnStatsHelper.buildParams(this.adnInfo, null));
        this.cancelPriceTimeout();
        this.notifyPriceCallback();
    }

    /**
     * Subclass entry for a load error. If any adapter is already loaded, the load counts as
     * received; otherwise it counts as an error. Both branches pass false, so neither notifies the
     * load callback. Both also cancel the load timeout, so the load callback is not invoked unless
     * something calls notifyAdCallback.
     */
    protected void handleLoadError(AdError adError) {
        if (this.adAdapter != null || !this.adAdapters.isEmpty()) {
            this.onAdReceive(false);
        } else {
            this.onAdError(adError, false);
        }

    }

    /**
     * Error path that does notify the load callback, through onAdError with true.
     */
    protected void onLoadFailed(@NonNull AdError adError) {
        this.onAdError(adError, true);
    }

    /**
     * Copies the adn and task settings into a product keyed by numeric field ids, including this
     * adapter itself. The current getPrice value is stored as a plain number, so the product keeps
     * the price from creation time.
     */
    public AdnProduct createBaseAdnProduct() {
        AdnProduct builder = new AdnProduct(this.adnInfo);
        builder.put(105, this.getPrice());
        builder.put(111, this.adnInfo.getAdnName());
        builder.put(1044, this.adnInfo.getAdnKey());
        builder.put(113, this.adnInfo.getLayerMode());
        builder.put(1007, this.adnInfo.getPriceType());
        builder.put(114, this.adnInfo.getLevel());
        builder.put(115, this.adnInfo.getPlacementId());
        builder.put(120, this.adnInfo.getAppKey());
        builder.put(116, this.task.getSessionId());
        builder.put(117, this.adnInfo.getAdnId());
        builder.put(118, this.adnInfo.getAdnIndex());
        builder.put(1019, this.adnInfo.getStrategyId());
        builder.put(1040, this.adnInfo.getRequestGroup());
        builder.put(1037, this.adnInfo.getFlowId());
        builder.put(1035, this.adnInfo.getExtraInfo());
        builder.put(1047, this.adnInfo.getPriority());
        builder.put(1031, this.adnInfo.isDemand() ? 1 : 0);
        builder.put(1032, this.task.getRequestTag());
        builder.put(1069, this.task.getRequestInfo().scene);
        builder.put(1051, this.adnInfo.getAdStyle());
        builder.put(1052, this.adnInfo.isEnabled() ? 1 : 0);
        builder.put(1034, this.adnInfo.getFloorPrice());
        builder.put(1059, this.adnInfo.getBidMode());
        builder.put(1083, this.adnInfo.getPriceFactor(null));
        builder.put(508, this.serverConfig.getAdnConfigValue(this.getSlotKey(), this.adnInfo.getAdnName()));
        builder.put(529, this.serverConfig.getAdnIntConfig(this.getSlotKey(), this.getAdnInfo().getAdnId(), "admob_cce_poi", 2));
        builder.put(1045, this.task.isPreloadRequest() ? 1 : 0);
        builder.put(1054, this.adnInfo.isInsurance() ? 1 : 0);
        builder.put(1071, this.adnInfo.getInsuranceLevel());
        builder.put(528, this.getSlotKey());
        builder.put(1006, false);
        builder.put(1008, this.isPreloadSupported());
        builder.put(1009, this);
        builder.put(1043, this.isCacheEnabled());
        // One timestamp feeds both the creation time and the expiry, so expiry is exactly creation
        // plus duration. A creation time of 1,000,000 with a 60,000 duration gives an expiry of
        // 1,060,000.
        long currentTimeMillis = System.currentTimeMillis();
        long cacheDur = AdnAdapter.getCacheDuration(this.serverConfig, this.adnInfo);
        builder.put(1005, currentTimeMillis);
        builder.put(119, cacheDur);
        builder.put(1077, currentTimeMillis + cacheDur);
        return builder;
    }

    @Nullable
    protected Activity getActivity() {
        // The activity is held through a reference from the task, so it may already be gone and
        // return null.
        return this.task.getActivityRef() != null ? this.task.getActivityRef().get() : null;
    }

    @Override
    public void fetchDownloadApkInfo(AdnAdapter adnAdapter, @NonNull IFetchDownloadApkInfoCallback callback) {
        // Delegates to the download handler when one is set; otherwise it answers at once with
        // null, so the caller's callback is not left waiting.
        if (this.downloadHandler != null) {
            this.downloadHandler.fetchDownloadApkInfo(callback);
        } else {
            callback.onFinish(null);
        }

    }

    // Picks the price source from the adn's price type.
    @Override
    @CallSuper
    public void fetchPrice(@Nullable PriceCallback priceCallBack) {
        // Stored first because every source can end in notifyPriceCallback, which reads this field
        // when its posted task runs.
        this.priceCallBack = priceCallBack;
        boolean success = true;
        if (1 == this.adnInfo.getPriceType()) {
            success = this.fetchPriceFromSdk();
        } else if (2 == this.adnInfo.getPriceType()) {
            success = this.fetchPriceFromServer();
        } else if (3 == this.adnInfo.getPriceType()) {
            success = this.fetchPriceFromAdBody();
        } else if (this.adnInfo.isPriceFromAdBody()) {
            success = this.fetchPriceFromAdBody();
        } else if (4 == this.adnInfo.getPriceType()) {
            success = this.fetchPriceFromConfig();
        }
        // Of the sources, only the server source without a fetcher returns false.
        if (!success) {
            this.onPriceError();
        }
    }

    @Override
    @Nullable
    public AdnAdapter getAdAdapter() {
        return this.adAdapter;
    }

    @Override
    public List<AdnAdapter> getAdAdapters() {
        // Returns a copy, so callers may iterate or keep the list while the queue changes.
        return new ArrayList<>(this.adAdapters);
    }

    @Nullable
    public AdLoadCallback getAdCallBack() {
        return this.adCallBack;
    }

    @NonNull
    public AdEngine getAdContext() {
        return this.task.getAdContext();
    }

    @Override
    @NonNull
    public AdnInfo getAdnInfo() {
        return this.adnInfo;
    }

    @Override
    public DownloadApkInfo getDownloadApkInfo(AdnAdapter adnAdapter) {
        DownloadApkInfoProvider downloadHandler = this.downloadHandler;
        if (downloadHandler != null) {
            return downloadHandler.getDownloadApkInfo();
        }
        return null;
    }

    @Override
    public double getPrice() {
        double price = 0.0;
        if (adnInfo.isFixedPrice())
            return adnInfo.getConfigPrice();

        if (this.priceInfo != null) {
            price = this.priceInfo.getPrice();
        } else if (adAdapter != null) {
            price = adAdapter.getAdProduct().getPrice();
        } else {
            price = -1;
        }
        return price;
    }

    @Override
    @Nullable
    public PriceInfo getPriceInfo() {
        return this.priceInfo;
    }

    /**
     * Reads the task's slot key on each call rather than the slotKey field, which the constructor
     * takes from getRequestSlotKey. Config lookups and event records here use this value.
     */
    @NonNull
    public String getSlotKey() {
        return this.task.getSlotKey();
    }

    @Override
    public int getStatus() {
        return this.status;
    }

    protected double getBidPrice(@Nullable Object cacheShell) {
        // A fixed price comes first; otherwise the subclass base price is used, which is -1 by
        // default.
        if (this.adnInfo.isFixedPrice()) {
            return this.adnInfo.getConfigPrice();
        }
        return this.getBasePrice(cacheShell);
    }

    protected double getEffectivePrice(Object cacheShell) {
        // Any price at or below zero falls back to the real-time price of the cache shell. A
        // getPrice of -1 leads to getRealTimePrice, while a getPrice of 1.5 is returned as is.
        double price = this.getPrice();
        return price <= 0.0 ? this.getRealTimePrice(cacheShell) : price;
    }

    public final boolean isReadyForShow(AdnAdapter adnAdapter) {
        // Main thread callers get isReadyForShowImpl directly; other threads go through
        // ReadyForShowHelper with this adapter.
        return ThreadUtil.isMainThread() ? this.isReadyForShowImpl() : ReadyForShowHelper.checkReadyForShow(this);
    }

    protected void onAdSend() {
        // Records the send in stats and the event log, then writes an ad_send row. It marks the
        // adn result with -1 and -1.0. onAdReceive later reports 1 with the product price, and
        // onAdError reports 0 with -1.0.
        this.stats.onSend();
        WaStatsHelper.statsAdSend(this.task, this.adnInfo, this.stats);
        this.task.reportEvent("adSend", AdnStatsHelper.buildParams(this.adnInfo, null));
        String dbgPrefix = this.adnInfo.isInsurance() ? "ad send: [insurance] " : "ad send: ";
        // The long label is built only when debug logging is on. It tags domain and layer mode,
        // priority, PD or RTB, name, placement, index and tag.
        if (task.getAdContext().getConfig().isDebugLogEnabled()) {
            String priorityTag = String.valueOf(adnInfo.getLevelIndex());
            dbgPrefix += (adnInfo.getDomainMode() == 1 ? "串行域" : "并行域") + " " + "[" + priorityTag + " " + (adnInfo.getLayerMode() == 1 ? "[串行层]" : "[并行层]") + "] " + "[优先级:" + adnInfo.getPriority() + "]" + " " + (adnInfo.isPd() ? "[PD]" : "[RTB]") + " " + "[" + adnInfo.getAdnName() + "]" + " " + "[" + adnInfo.getPlacementId() + "]" + " " + adnInfo.getAdnIndex() + " " + "[" + adnInfo.getAdnTag() + "]";
            DebugLogger.logTagged("Noah-Ad", adnInfo.getAdnLabel(), new String[]{dbgPrefix});
        }

        AdEventDao.getInstance().insert(new AdEventRecord(this.getSlotKey(), "ad_send", this.adnInfo.getPlacementId(), null, null));
        SdkTestPlug.getInstance().addAdEvent(task, 1);
        this.task.updateAdnResult(this.getAdnInfo(), -1, -1.0D);
    }

    @CallSuper
    public void loadAd(AdLoadCallback callback) {
        // Sets status 5, keeps the callback for notifyAdCallback and arms the load timeout, so a
        // load that never reports back still ends through onLoadTimeout.
        this.status = 5;
        this.adCallBack = callback;
        this.scheduleLoadTimeout();
    }

    @CallSuper
    public void loadDemandAd(DemandAdCallback demandCallback, Map<String, String> trackMap) {
        // Only keeps the demand callback and arms no timeout. The callback fires through
        // notifyDemandCallback, which reportDemandReceiveStats and reportDemandError call.
        this.demandCallBack = demandCallback;
    }

    protected void retrySend() {
        RunLog.i("Noah-Ad", this.adnInfo.getAdnLabel() + " " + this.adnInfo.getPlacementId() + "ad retry send");
        WaStatsHelper.statsRetrySend(this.task, this.adnInfo);
    }

    protected void retryReceive() {
        RunLog.i("Noah-Ad", this.adnInfo.getAdnLabel() + " " + this.adnInfo.getPlacementId() + "ad retry receive");
        WaStatsHelper.statsRetryReceive(this.task, this.adnInfo);
    }

    @CallSuper
    public void notifyBid(boolean isToBid, List<AdnAdapter> nativeAdAdapters) {
        // Records on the fetched price whether it goes on to bid. With no price fetched there is
        // nothing to mark.
        if (this.priceInfo != null) {
            this.priceInfo.setBidResult(isToBid);
        }

    }

    @Nullable
    protected final Context getSafeContext() {
        // Prefers the live activity and falls back to the engine context, so the result is null
        // only when both are.
        Context context = this.getActivity();
        if (context == null) {
            context = AdEngine.getContext();
        }

        return context;
    }

    public void onAbort(int abortReason) {
        this.stats.onAbort(abortReason);
    }

    protected final void notifyPriceCallback() {
        // Posts through ThreadUtil with id 2 and clears the callback after calling it. Each stored
        // price callback is therefore called at most once, and notifies that run after the
        // clearing do nothing.
        ThreadUtil.post(2, new Runnable() {
            public void run() {
                if (BaseAdnAdapter.this.priceCallBack != null) {
                    BaseAdnAdapter.this.priceCallBack.onPriceFinished(BaseAdnAdapter.this);
                }

                BaseAdnAdapter.this.setPriceCallBack(null);
            }
        });
    }

    protected final void notifyAdCallback() {
        // Cancels the load timeout, then reports the loaded adapters as a copy or, when there are
        // none, a failure with a null error. The callback is cleared after use, so a later
        // timeout, verify result or error finds nothing to call.
        this.cancelLoadTimeout();
        if (this.adCallBack != null) {
            if (this.adAdapters != null && !this.adAdapters.isEmpty()) {
                this.adCallBack.onAdLoaded(this.task, this.getAdAdapters());
            } else {
                this.adCallBack.onAdLoadFailed(this.task, this, null);
            }
            this.setAdCallBack(null);
        }

    }

    protected boolean isCacheEnabled() {
        // Reads the slot's cache setting from the engine config; createBaseAdnProduct stores the
        // result in the product.
        return this.getAdContext().getConfig().isCacheEnabled(this.task.getSlotKey());
    }

    protected boolean shouldUseRerankCache() {
        boolean shouldUseRerankCache = false;
        // A cache-disabled adn turns rerank caching off. Otherwise the request flag turns it on,
        // and failing that the only-request-cache setting decides.
        if (this.adnInfo.isCacheDisabled()) {
            return false;
        } else {
            shouldUseRerankCache = this.task.getRequestInfo().useRerankCacheMediation;
            if (!shouldUseRerankCache) {
                shouldUseRerankCache = this.isOnlyRequestCache();
            }

            return shouldUseRerankCache;
        }
    }

    protected boolean isOnlyRequestCache() {
        // True when the request asks for cache only or when the slot config key is 1. The default
        // of -1 leaves the decision to the request flag.
        return this.task.getRequestInfo().onlyRequestCache || this.task.getAdContext().getConfig().getSlotIntConfig(this.getSlotKey(), "sdk_load_only_cahce", -1) == 1;
    }

    protected boolean isDownloadConfirmNeeded() {
        return this.task.getRequestInfo().needDownloadConfirm;
    }

    /**
     * No-op hooks and defaults for subclasses: retry, win and loss notices and download
     * confirmation do nothing here, and isValid reports true.
     */
    public void retryLoadAd() {
    }

    public boolean isValid() {
        return true;
    }

    public void sendWinNotification(AdnAdapter winAdapter, int otherHighestPrice) {
    }

    public void sendLossNotification(AdnAdapter adAdapter, int lossReason, int highestPrice) {
    }

    public void setDownloadConfirmListener(AdnAdapter adnAdapter, @NonNull IDownloadConfirmListener downloadConfirmListener) {
    }

    public void setAdCallBack(@Nullable AdLoadCallback adCallBack) {
        this.adCallBack = adCallBack;
    }

    public void setPriceCallBack(@Nullable PriceCallback priceCallBack) {
        this.priceCallBack = priceCallBack;
    }

    protected void handleAdError(AdError adError) {
        // Null errors are skipped, so onAdError and onLoadTimeout can pass an error without
        // checking it first.
        if (adError != null) {
            // The error is tagged with the adn name and placement before the task stores it.
            adError = adError.appendMessage("adn:" + this.adnInfo.getAdnName() + "/" + this.adnInfo.getPlacementId());
            this.task.addError(adError);
        }
    }

    protected final void onAdAdapterReady(AdnAdapter adAdapter) {
        // A ready adapter is kept as a loaded ad and reported through the receive path, which
        // notifies the load callback.
        this.adAdapter = adAdapter;
        this.adAdapters.add(adAdapter);
        this.onAdReceive(true);
    }

    @CallSuper
    protected boolean fetchPriceFromSdk() {
        DebugLogger.log("Noah-Core", this.task.getSessionId(), this.task.getSlotKey(), "BaseAdn", new String[]{"fetch price from sdk", "adn name:" + this.adnInfo.getAdnName() + " appKey: " + this.adnInfo.getAppKey() + " placementId: " + this.adnInfo.getPlacementId()});
        this.sendPriceRequest();
        return true;
    }

    protected final void onPriceReceived(@NonNull PriceInfo priceInfo) {
        // Ignored once the price has timed out. Otherwise it stores the price, records it, cancels
        // the timeout and posts the callback.
        if (!this.priceTimedOut) {
            this.priceInfo = priceInfo;
            this.stats.onPriceReceive();
            this.task.reportEvent("adPriceReceive", AdnStatsHelper.buildParams(this.adnInfo, null));
            this.cancelPriceTimeout();
            this.notifyPriceCallback();
        }
    }

    protected final void notifyDemandCallback(final boolean isSuccess) {
        // Posted like the price callback. The demand callback is cleared after its first call, so
        // later results are dropped.
        ThreadUtil.post(2, new Runnable() {
            public void run() {
                if (BaseAdnAdapter.this.demandCallBack != null) {
                    BaseAdnAdapter.this.demandCallBack.onDemandResult(BaseAdnAdapter.this.task, isSuccess);
                    BaseAdnAdapter.this.demandCallBack = null;
                }

            }
        });
    }

    @CallSuper
    protected void onLoadTimeout() {
        // Sets status 2 before reporting, so a receive or error that arrives later maps to 4 or 3.
        // The timeout error goes to the task and the stats. Then notifyAdCallback reports any
        // adapters already queued as loaded, and otherwise reports a failure.
        this.status = 2;
        DebugLogger.log("Noah-Core", this.task.getSessionId(), this.task.getSlotKey(), "BaseAdn", new String[]{"load ad timeout", "adn name:" + this.getAdnInfo().getAdnName()});
        this.stats.onTimeout();
        AdError error = AdError.TIMEOUT;
        this.handleAdError(error);
        this.reportReceiveResult(error);
        this.task.reportEvent("adTimeout", AdnStatsHelper.buildParams(this.adnInfo, null));
        this.notifyAdCallback();
    }

    @Nullable
    protected ISdkViewTouchService createTouchService(Object cacheShell) {
        // Builds the same parameter map as cache pricing from the shell's package, ad, render and
        // api types, its effective price and its transparent data. It returns a slide touch
        // service only when sdk_open_slide_touch evaluates to 1 for those params; scroll animation
        // and vibration each have their own key, with a default of 0.
        int packageType = this.getPackageType(cacheShell);
        int adType = this.getAdType(cacheShell);
        int renderType = this.getRenderType(cacheShell);
        int apiCategory = this.getApiCategory(cacheShell);
        double price = this.getEffectivePrice(cacheShell);
        String transparentData = this.getTransparentData(cacheShell);
        Map<String, String> transparent = BasicCacheInfo.createParams(this.adnInfo.getAdnId(), apiCategory, price, transparentData, packageType, adType, renderType);
        if (this.task.getAdContext().getConfig().getSlotIntConfigByParams(this.task.getSlotKey(), "sdk_open_slide_touch", transparent, 0) == 1) {
            boolean enableSlideScrollAnim = this.task.getAdContext().getConfig().getSlotIntConfigByParams(this.task.getSlotKey(), "sdk_open_slide_scroll", transparent, 0) == 1;
            boolean enableSlideVibrate = this.task.getAdContext().getConfig().getSlotIntConfigByParams(this.task.getSlotKey(), "sdk_open_slide_vibrate", transparent, 0) == 1;
            return new SlideTouchService(AdEngine.getContext(), enableSlideScrollAnim, enableSlideVibrate);
        } else {
            return null;
        }
    }

    protected final void onAdClosed(final AdnAdapter adAdapter) {
        // Forwards the close to the adapter on a posted task; a null adapter is ignored.
        if (adAdapter != null) {
            ThreadUtil.post(2, new Runnable() {
                public void run() {
                    DebugLogger.log("Noah-Core", BaseAdnAdapter.this.task.getSessionId(), BaseAdnAdapter.this.task.getSlotKey(), "BaseAdn", new String[]{"on ad closed", "adn name:" + BaseAdnAdapter.this.adnInfo.getAdnName()});
                    adAdapter.onAdClosed();
                }
            });
        }

    }

    @CallSuper
    protected boolean fetchPriceFromConfig() {
        // Arms the timeout and then receives the config price at once, which cancels that timeout
        // again. This source therefore finishes synchronously, apart from the posted callback.
        DebugLogger.log("Noah-Core", this.task.getSessionId(), this.task.getSlotKey(), "BaseAdn", new String[]{"fetch price from config", "adn name:" + this.adnInfo.getAdnName() + " appKey: " + this.adnInfo.getAppKey() + " placementId: " + this.adnInfo.getPlacementId()});
        this.sendPriceRequest();
        this.onPriceReceived(new PriceInfo(this.adnInfo.getConfigPrice()));
        return true;
    }

    protected final void sendPriceRequest() {
        // Every price source except the server source without a fetcher calls this, so each such
        // price wait is bounded by the price timeout.
        this.schedulePriceTimeout();
        this.stats.onPriceSend();
        this.task.reportEvent("adPriceSend", AdnStatsHelper.buildParams(this.adnInfo, null));
    }

    protected void onAdReceive(boolean isNativeAd) {
        // Records the receive, cancels the timeout and reports stats for the whole queue. The
        // timeout is cancelled whatever isNativeAd is; only true notifies the load callback below.
        this.stats.onReceive();
        // A receive after a timeout becomes 4 rather than 1, so the late result stays
        // distinguishable.
        this.status = this.status == 2 ? 4 : 1;
        this.cancelLoadTimeout();
        this.reportAdapterStats(this.getAdAdapters());
        // The params are built from adAdapter even when it is null. The fallback to the first
        // queued adapter only supplies the product fields added below.
        Map<String, Object> extra = AdnStatsHelper.buildParams(this.adnInfo, this.adAdapter);
        AdnAdapter adapter = this.adAdapter;
        if (adapter == null && this.getAdAdapters().size() > 0) {
            adapter = this.getAdAdapters().get(0);
        }

        if (adapter != null) {
            AdnProduct product = adapter.getAdProduct();
            extra.put("adSdkDetail", product.getSdkDetail());
            if (product.getExtraStats() != null) {
                extra.put("adSdkExtraStats", product.getExtraStats());
            }

            extra.put("adSdkAssetsId", product.getAssetId());
            extra.put("adTopViewType", product.getTopViewType());
            // The product price becomes the task's recorded result for this adn.
            this.task.updateAdnResult(this.getAdnInfo(), 1, product.getPrice());
            String dbgPrefix = adapter.getAdnInfo().isInsurance() ? "ad receive: [insurance] " : "ad receive: ";
            if (this.task.getAdContext().getConfig().isDebugLogEnabled()) {
                String priorityTag = String.valueOf(this.adnInfo.getLevelIndex());
                dbgPrefix += (adnInfo.getDomainMode() == 1 ? "串行域" : "并行域") + " " + "[" + priorityTag + " " + (adnInfo.getLayerMode() == 1 ? "[串行层]" : "[并行层]") + "] " + "[优先级:" + adnInfo.getPriority() + "]" + " " + (adnInfo.isPd() ? "[PD]" : "[RTB]") + " " + "[" + adnInfo.getAdnName() + "]" + " " + "[" + adnInfo.getPlacementId() + "]" + " " + adnInfo.getAdnIndex() + " " + (product.getCacheFlag() > 0 ? "[cache]" : "[net]") + " " + "[" + product.getPrice() + "]";
                DebugLogger.logTagged("Noah-Ad", adnInfo.getAdnLabel(), new String[]{dbgPrefix});
            }
        }

        this.task.reportEvent("adReceive", extra);
        if (isNativeAd) {
            this.notifyAdCallback();
        }

        SdkTestPlug.getInstance().addAdEvent(this.task, 2);
        AdnMonitor.getInstance().onAdReceive(this.getAdContext(), this.adnInfo, this.getAdAdapters());
    }

    protected void onAdError(@Nullable AdError adError, boolean isNativeAd) {
        // Mirrors onAdReceive for failures: status becomes 3 after a timeout, else 0. The error is
        // stored and reported, and the load callback is notified only when isNativeAd is true.
        this.status = this.status == 2 ? 3 : 0;
        this.handleAdError(adError);
        String dbgPrefix = this.adnInfo.isInsurance() ? "ad error: [insurance] " : "ad error: ";
        if (this.task.getAdContext().getConfig().isDebugLogEnabled()) {
            String priorityTag = String.valueOf(this.adnInfo.getLevelIndex());
            dbgPrefix += (adnInfo.getDomainMode() == 1 ? "串行域" : "并行域") + " " + "[" + priorityTag + " " + (adnInfo.getLayerMode() == 1 ? "[串行层]" : "[并行层]") + "] " + "[优先级:" + adnInfo.getPriority() + "]" + " " + (adnInfo.isPd() ? "[PD]" : "[RTB]") + " " + "[" + adnInfo.getAdnName() + "]" + " " + "[" + adnInfo.getPlacementId() + "]" + " " + "[" + (adError != null ? adError.getErrorMessage() : "null") + "]";
            DebugLogger.logTagged("Noah-Ad", adnInfo.getAdnLabel(), new String[]{dbgPrefix});
        }

        this.cancelLoadTimeout();
        this.reportReceiveResult(adError);
        if (isNativeAd) {
            this.notifyAdCallback();
        }

        this.task.updateAdnResult(this.getAdnInfo(), 0, -1.0D);
    }

    protected void reportDemandSend(@Nullable Map<String, String> trackMap) {
        // Counts a single ad request.
        this.reportDemandSendStats(1, trackMap);
    }

    protected void reportDemandSendStats(int requestAmount, @Nullable Map<String, String> trackMap) {
        // Reports the demand send and, with debug logging on, logs a demand-tagged label. It does
        // not change status or the task result.
        WaStatsHelper.statsDemandSend(this.task, this.adnInfo, requestAmount, trackMap);
        String dbgPrefix;
        if (task.getAdContext().getConfig().isDebugLogEnabled()) {
            dbgPrefix = String.valueOf(adnInfo.getLevelIndex());
            dbgPrefix = "ad send: [demand] " + (adnInfo.getDomainMode() == 1 ? "串行域" : "并行域") + " " + "[" + dbgPrefix + " " + (adnInfo.getLayerMode() == 1 ? "[串行层]" : "[并行层]") + "] " + "[优先级:" + adnInfo.getPriority() + "]" + " " + (adnInfo.isPd() ? "[PD]" : "[RTB]") + " " + "[" + adnInfo.getAdnName() + "]" + " " + "[" + adnInfo.getPlacementId() + "]" + " " + "[" + adnInfo.getAdnTag() + "]";
            DebugLogger.logTagged("Noah-Ad", adnInfo.getAdnLabel(), new String[]{dbgPrefix});
        }

    }

    protected void reportDemandReceive(@Nullable Map<String, String> trackMap, @Nullable AdnProduct adProduct) {
        // Wraps one product in a list, or passes null, and reports one request with one ad in
        // either case.
        if (adProduct != null) {
            List<AdnProduct> adProductList = new ArrayList<>();
            adProductList.add(adProduct);
            this.reportDemandReceiveStats(1, 1, trackMap, adProductList);
        } else {
            this.reportDemandReceiveStats(1, 1, trackMap, null);
        }

    }

    protected void reportDemandReceiveStats(int requestAmount, int adsCount, @Nullable Map<String, String> trackMap, @Nullable List<AdnProduct> adProductList) {
        // Reporting a demand receive also resolves the demand callback with success.
        WaStatsHelper.statsDemandReceive(this.task, this.adnInfo, requestAmount, adsCount, trackMap, adProductList);
        this.notifyDemandCallback(true);
        String dbgPrefix;
        if (task.getAdContext().getConfig().isDebugLogEnabled()) {
            dbgPrefix = String.valueOf(adnInfo.getLevelIndex());
            dbgPrefix = "ad receive: [demand] " + (adnInfo.getDomainMode() == 1 ? "串行域" : "并行域") + " " + "[" + dbgPrefix + " " + (adnInfo.getLayerMode() == 1 ? "[串行层]" : "[并行层]") + "] " + "[优先级:" + adnInfo.getPriority() + "]" + " " + (adnInfo.isPd() ? "[PD]" : "[RTB]") + " " + "[" + adnInfo.getAdnName() + "]" + " " + "[" + adnInfo.getPlacementId() + "]" + " " + "[" + adnInfo.getAdnTag() + "]";
            DebugLogger.logTagged("Noah-Ad", adnInfo.getAdnLabel(), new String[]{dbgPrefix});
        }

    }

    protected void reportDemandError(@Nullable AdError adError, @Nullable Map<String, String> trackMap) {
        // Reports the error and resolves the demand callback with failure.
        WaStatsHelper.statsDemandError(this.task, this.adnInfo, adError, trackMap);
        this.notifyDemandCallback(false);
    }

    protected void verifyAd(String adType) {
        // Runs the verifier for this adn and ad type. On success the load callback gets the queued
        // adapters. On failure both adapter fields are cleared first, so onLoadFailed ends in a
        // notifyAdCallback that reports a failure instead of the rejected ads.
        AdVerifier.verify(this.adnInfo.getAdnId(), adType, this.task, new AdVerifier.VerifyCallback() {
            public void onVerifyResult(boolean isSuccess) {
                if (isSuccess) {
                    BaseAdnAdapter.this.notifyAdCallback();
                } else {
                    BaseAdnAdapter.this.adAdapter = null;
                    BaseAdnAdapter.this.adAdapters.clear();
                    BaseAdnAdapter.this.onLoadFailed(new AdError("sdk verify ad error"));
                }

            }
        });
    }

    @Nullable
    protected ISdkWebOverlayService createWebOverlayService(Object cacheShell, String creativeId, String bizScenId, String bizSubScenId) {
        // Returns an overlay only when the slot switch is 1 and a non-empty URL is configured. The
        // service is filled from task, adn and cache shell fields, with overlay type 1.
        boolean enableAtmosphere = this.task.getAdContext().getConfig().getSlotIntConfig(this.task.getSlotKey(), "noah_atmosphere_swtich", 0) == 1;
        if (enableAtmosphere) {
            String webOverlayUrl = this.task.getAdContext().getConfig().getSlotStringConfig(this.task.getSlotKey(), "noah_atmosphere_url", "");
            if (StringUtil.isNotEmpty(webOverlayUrl)) {
                WebOverlayService webOverlay = new WebOverlayService(webOverlayUrl);
                webOverlay.setBizSubScenId(bizSubScenId);
                webOverlay.setBizScenId(bizScenId);
                webOverlay.setCreativeId(creativeId);
                webOverlay.setOverlayType(1);
                webOverlay.setAdnId(this.adnInfo.getAdnId());
                webOverlay.setMediaKey(this.task.getMediaKey());
                webOverlay.setSlotKey(this.task.getSlotKey());
                webOverlay.setStrategyId(this.adnInfo.getStrategyId());
                webOverlay.setPackageType(this.getPackageType(cacheShell));
                webOverlay.setAdType(this.getAdType(cacheShell));
                webOverlay.setRenderType(this.getRenderType(cacheShell));
                webOverlay.setPlacementId(this.adnInfo.getPlacementId());
                webOverlay.setSessionId(this.task.getSessionId());
                webOverlay.setTransparentData(this.getTransparentData(cacheShell));
                webOverlay.setApiCategory(this.getApiCategory(cacheShell));
                webOverlay.setExtraInfo(this.adnInfo.getExtraInfo());
                return webOverlay;
            }
        }

        return null;
    }

    private void reportAdapterStats(@NonNull List<AdnAdapter> adapters) {
        // Reports receive stats with the first adapter as the lead and the whole list as detail.
        // An empty list or a null first entry sends nothing.
        if (adapters.size() > 0) {
            AdnAdapter adapter = adapters.get(0);
            if (adapter != null) {
                WaStatsHelper.statsAdReceive(this.task, this.stats, adapter, WaStatsHelper.getAdListInfo(adapters));
            }
        }

    }

    protected final void onAdShown(final AdnAdapter adAdapter) {
        // The adapter callback is posted, but the ad_show record, repeat check, detective report,
        // test event and toast run at once on the calling thread, even for a null adapter. Source
        // id and ext info stay null when there is no product.
        AdnProduct adProduct = null;
        String adsourceId = null;
        String extInfo = null;
        if (adAdapter != null) {
            ThreadUtil.post(2, new Runnable() {
                public void run() {
                    DebugLogger.log("Noah-Core", BaseAdnAdapter.this.task.getSessionId(), BaseAdnAdapter.this.task.getSlotKey(), "BaseAdn", new String[]{"on ad shown", "adn name:" + BaseAdnAdapter.this.adnInfo.getAdnName()});
                    adAdapter.onAdShown();
                }
            });
            adProduct = adAdapter.getAdProduct();
        }

        if (adProduct != null) {
            adsourceId = adProduct.getAdSourceId();
            extInfo = adProduct.getExtInfo();
        }

        AdEventDao.getInstance().insert(new AdEventRecord(this.getSlotKey(), "ad_show", this.getAdnInfo().getPlacementId(), adsourceId, extInfo));
        AdRepeatChecker.getInstance().recordShow(adAdapter);
        AdDetective.getInstance().report(new DetectiveExtraInfo(1, this.adnInfo));
        SdkTestPlug.getInstance().addAdEvent(this.task, 3);
        SdkDebugEnvoy.getInstance().toastAdnShow(this.adnInfo.getAdnLabel(), this.adnInfo.getPlacementId());
    }

    protected final void onDownloadStatusChanged(final AdnAdapter adAdapter, final int downloadStatus) {
        // Posts the status change to the adapter; a null adapter is ignored.
        if (adAdapter != null) {
            ThreadUtil.post(2, new Runnable() {
                public void run() {
                    DebugLogger.log("Noah-Core", BaseAdnAdapter.this.task.getSessionId(), BaseAdnAdapter.this.task.getSlotKey(), "BaseAdn", new String[]{"app download status changed, status: " + downloadStatus, "adn name:" + BaseAdnAdapter.this.adnInfo.getAdnName()});
                    adAdapter.onDownloadStatusChanged(downloadStatus);
                }
            });
        }

    }

    protected final void onAdClicked(final AdnAdapter adAdapter, final ClickType clickType) {
        // As in onAdShown, the adapter callback is posted while the records are written at once.
        // The placement here comes from the product, so it is null without one. A product with a
        // view touch service vibrates using the adapter's vibrate type.
        AdnProduct adProduct = null;
        String adsourceId = null;
        String extInfo = null;
        String posId = null;
        if (adAdapter != null) {
            ThreadUtil.post(2, new Runnable() {
                public void run() {
                    DebugLogger.log("Noah-Core", BaseAdnAdapter.this.task.getSessionId(), BaseAdnAdapter.this.task.getSlotKey(), "BaseAdn", new String[]{"on ad clicked", "adn name:" + BaseAdnAdapter.this.adnInfo.getAdnName()});
                    adAdapter.onAdClicked(clickType);
                }
            });
            adProduct = adAdapter.getAdProduct();
        }

        if (adProduct != null) {
            adsourceId = adProduct.getAdSourceId();
            extInfo = adProduct.getExtInfo();
            posId = adProduct.getPlacementId();
        }

        AdEventDao.getInstance().insert(new AdEventRecord(this.getSlotKey(), "user_click", posId, adsourceId, extInfo));
        AdDetective.getInstance().report(new DetectiveExtraInfo(4, this.adnInfo));
        SdkTestPlug.getInstance().addAdEvent(this.task, 4);
        ISdkViewTouchService viewInteraction = null;
        if (adProduct != null) {
            viewInteraction = adProduct.getViewTouchService();
        }

        if (viewInteraction != null) {
            viewInteraction.vibrate(this.context, adAdapter.getVibrateType());
        }

    }

    protected void onAdEvent(final AdnAdapter adAdapter, final int eventId, @Nullable final Object extra) {
        // Calls the adapter inline when already on the main thread and posts through ThreadUtil
        // otherwise; the debug log is written first in both cases.
        if (adAdapter != null) {
            DebugLogger.log("Noah-Core", this.task.getSessionId(), this.task.getSlotKey(), "BaseAdn", new String[]{"on event:" + AdnStatsHelper.getEventName(eventId), "adn name:" + this.adnInfo.getAdnName()});
            if (ThreadUtil.isMainThread()) {
                adAdapter.onAdEvent(eventId, extra);
            } else {
                ThreadUtil.post(2, new Runnable() {
                    public void run() {
                        adAdapter.onAdEvent(eventId, extra);
                    }
                });
            }
        }

    }

    @Nullable
    protected List<CacheItem> buildCacheItems(Object cacheShell, Map<String, String> transparentAdsInfo) {
        // Wraps a single shell in a list; a null shell gives null rather than an empty list.
        if (cacheShell == null) {
            return null;
        } else {
            List<Object> cacheShells = new ArrayList<>();
            cacheShells.add(cacheShell);
            return this.buildCacheItems(cacheShells, transparentAdsInfo);
        }
    }

    @Nullable
    protected List<CacheItem> buildCacheItems(List<?> cacheShells, Map<String, String> transparentAdsInfo) {
        // Builds one cache item per shell, each priced with getEffectivePrice for that shell. Null
        // or empty input gives null.
        if (cacheShells != null && !cacheShells.isEmpty()) {
            List<CacheItem> cacheItems = new ArrayList<>();

            for (Object cacheShell : cacheShells) {
                cacheItems.add(new CacheItem.Builder().setAdnLabel(this.adnInfo.getAdnLabel()).setAdnId(this.adnInfo.getAdnId()).setPlacementId(this.adnInfo.getPlacementId()).setPrice(this.getEffectivePrice(cacheShell)).setAdStyle(this.adnInfo.getAdStyle()).setCacheShell(cacheShell).setFloorPrice(this.adnInfo.getFloorPrice()).setCacheTag(this.adnInfo.getCacheTag()).setTransparentAdsInfo(transparentAdsInfo).build());
            }

            return cacheItems;
        } else {
            return null;
        }
    }

    protected double getRealTimePrice(@Nullable Object cacheShell) {
        // Applies the price factor only to a positive base price, so with the default base of -1
        // the result stays -1. A base of 2.0 with a factor of 0.8 gives 1.6, computed by
        // StringUtil.multiply with 6 as its last argument.
        double basePrice = this.getBasePrice(cacheShell);
        double discount = this.getDiscountedPrice(cacheShell);
        double price = basePrice;
        if (basePrice > 0.0) {
            price = StringUtil.multiply(basePrice, discount, 6);
        }

        DebugLogger.log("Noah-Core", this.task.getSessionId(), this.task.getSlotKey(), "BaseAdn", new String[]{"getRealTimePrice", "adn name:" + this.adnInfo.getAdnName() + " origin price: " + basePrice + " discount price: " + price});
        return price;
    }

    protected double getBasePrice(@Nullable Object cacheShell) {
        // A default base price of -1 means no price comes from the shell.
        return -1.0D;
    }

    protected double getDiscountedPrice(@Nullable Object cacheShell) {
        // Returns the adn's price factor for this shell, not a price. The params use the config
        // price as the origin price, or the base price when the config price is zero or less.
        int packageType = this.getPackageType(cacheShell);
        int adType = this.getAdType(cacheShell);
        int renderType = this.getRenderType(cacheShell);
        int apiCategory = this.getApiCategory(cacheShell);
        String transparentData = this.getTransparentData(cacheShell);
        double originPrice = this.adnInfo.getConfigPrice();
        if (originPrice <= 0.0D) {
            originPrice = this.getBasePrice(cacheShell);
        }

        return this.adnInfo.getPriceFactor(BasicCacheInfo.createPriceParams(this.adnInfo.getAdnId(), apiCategory, originPrice, transparentData, packageType, adType, renderType));
    }

    public void generateAdAdapterByCacheShell(CacheItem cacheItem) {

    }
    protected void init() {
    }

    protected int getApiCategory(@Nullable Object cacheShell) {
        // The classification hooks default to -1, and transparent data to an empty string. Their
        // values feed the params for the touch service, the overlay service and the price factor
        // lookup.
        return -1;
    }

    @Override
    public int getApkDownloadStatus() {
        return -1;
    }

    protected String getTransparentData(@Nullable Object cacheShell) {
        return "";
    }

    public boolean canFillAdAtOnce() {
        return false;
    }

    protected int getPackageType(@Nullable Object cacheShell) {
        return -1;
    }

    protected int getAdType(@Nullable Object cacheShell) {
        return -1;
    }

    protected int getRenderType(@Nullable Object cacheShell) {
        return -1;
    }

    protected boolean isPreloadSupported() {
        // Stored in the product by createBaseAdnProduct; false unless a subclass overrides it.
        return false;
    }

}
