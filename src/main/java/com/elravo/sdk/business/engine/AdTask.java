/*
 * Runs one ad request from config refresh to a single winning ad. pending counts the adapters that
 * have not yet answered and is shared by their callbacks, which may arrive on any thread. loaded
 * and errors are therefore changed only under the task's lock. The answer that brings pending to
 * zero calls finish outside the lock, on that answer's thread. load must come first, since finish
 * reports through the callback it stores.
 */
package com.elravo.sdk.business.engine;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.BaseAdnAdapter;
import com.elravo.sdk.business.adn.IAdn;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.bidding.ServerPriceFetcher;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.fetchad.AdLoadCallback;
import com.elravo.sdk.service.AdPriceDistributor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One ad request for a slot: once the slot's config is fresh (AdEngine.updateSlotConfig), an adapter
 * for each network of the slot's "mediations" config (made by the creator registered on the AdEngine
 * for its adn_name), each fetches its price and then loads;
 * when all have answered, the ad with the highest price wins, the prices are redistributed with
 * AdPriceDistributor, and the callback gets the winner (or the last error).
 */
public class AdTask {

    /**
     * Caller-set request options: strings start empty and flags start false, and the task reads
     * requestTag and preload through its own getters.
     */
    public static class RequestInfo {
        public String scene = "";
        public String requestTag = "";
        public boolean preload;
        public boolean useRerankCacheMediation;
        public boolean onlyRequestCache;
        public boolean needDownloadConfirm;
    }

    private static final String TAG = "Noah-Task";
    @NonNull
    private final AdEngine adContext;
    @NonNull
    private final String slotKey;
    @NonNull
    private final RequestInfo requestInfo;
    /**
     * Held weakly so a pending request does not keep the Activity alive; null when no Activity was
     * given.
     */
    @Nullable
    private final WeakReference<Activity> activityRef;
    /**
     * A fresh random id for each task, written into every log line so that one request's entries
     * can be grouped.
     */
    private final String sessionId = UUID.randomUUID().toString();
    private final List<BaseAdnAdapter> adns = new ArrayList<>();
    private final List<AdnAdapter> loaded = new ArrayList<>();
    private final List<AdError> errors = new ArrayList<>();
    private AdLoadCallback callback;
    private int pending;

    public AdTask(@NonNull AdEngine adContext, @NonNull String slotKey, @NonNull RequestInfo requestInfo, @Nullable Activity activity) {
        this.adContext = adContext;
        this.slotKey = slotKey;
        this.requestInfo = requestInfo;
        this.activityRef = activity == null ? null : new WeakReference<>(activity);
    }

    public void load(@NonNull AdLoadCallback callback) {
        // Stored before the config refresh because updateSlotConfig may run loadAdns at once, on
        // this thread, when the config is fresh.
        this.callback = callback;
        adContext.updateSlotConfig(slotKey, this::loadAdns);
    }

    private void loadAdns() {
        JSONArray mediations = adContext.getConfig().getMediations(slotKey);
        // Entries that are not JSON objects, or whose adn_name has no registered creator, are
        // skipped without being counted as errors.
        for (int i = 0; mediations != null && i < mediations.length(); i++) {
            JSONObject mediation = mediations.optJSONObject(i);
            BaseAdnAdapter adn = mediation == null ? null : adContext.createAdn(new AdnInfo(slotKey, mediation), this);
            if (adn != null) {
                adns.add(adn);
            }
        }
        // pending is set before any adapter starts, so an adapter that answers synchronously
        // inside fetchPrice still counts down from the full total.
        pending = adns.size();
        // With no usable network, finish reports failure at once: the last error added through
        // addError, or a no-ad error naming the slot.
        if (pending == 0) {
            finish();
            return;
        }
        // One callback is shared by all adapters. A failure contributes no ads, and its error is
        // recorded only when it is not null.
        final AdLoadCallback adnCallback = new AdLoadCallback() {
            @Override
            public void onAdLoaded(AdTask task, List<AdnAdapter> adAdapters) {
                adnDone(adAdapters, null);
            }

            @Override
            public void onAdLoadFailed(AdTask task, @Nullable IAdn adn, @Nullable AdError error) {
                adnDone(Collections.<AdnAdapter>emptyList(), error);
            }
        };
        for (final BaseAdnAdapter adn : new ArrayList<>(adns)) {
            // Each adapter loads only after its own price round ends, whether or not it got a
            // price.
            adn.fetchPrice(priced -> adn.loadAd(adnCallback));
        }
    }

    private void adnDone(List<AdnAdapter> adAdapters, @Nullable AdError error) {
        synchronized (this) {
            loaded.addAll(adAdapters);
            if (error != null) {
                errors.add(error);
            }
            // Only the answer that brings pending to zero goes on; with three adapters, the third
            // answer calls finish.
            if (--pending > 0) {
                return;
            }
        }
        finish();
    }

    private void finish() {
        AdnAdapter winner = null;
        for (AdnAdapter ad : loaded) {
            // Strict greater-than keeps the earlier ad on a tie, so with prices 1.5, 3.0, 3.0 in
            // answer order the first 3.0 wins.
            if (winner == null || ad.getAdProduct().getPrice() > winner.getAdProduct().getPrice()) {
                winner = ad;
            }
        }
        if (winner == null) {
            // Without a loaded ad, the most recently recorded error is reported, or a generic one
            // when none was recorded.
            callback.onAdLoadFailed(this, null, errors.isEmpty() ? new AdError("no ad for slot " + slotKey) : errors.get(errors.size() - 1));
            return;
        }
        List<AdnAdapter> chosen = Collections.singletonList(winner);
        // Runs on the winner and all loaded ads before any adapter is notified and before the
        // caller gets the result.
        AdPriceDistributor.distributePrices(chosen, loaded);
        for (BaseAdnAdapter adn : adns) {
            // Each adapter learns whether one of its own ads won, judged by whether its ad list
            // contains the winner.
            adn.notifyBid(adn.getAdAdapters().contains(winner), chosen);
        }
        callback.onAdLoaded(this, chosen);
    }

    @NonNull
    public AdEngine getAdContext() {
        return adContext;
    }

    @NonNull
    public String getSlotKey() {
        return slotKey;
    }

    @NonNull
    public String getRequestSlotKey() {
        // Returns the same value as getSlotKey.
        return getSlotKey();
    }

    public String getSessionId() {
        return sessionId;
    }

    @NonNull
    public RequestInfo getRequestInfo() {
        return requestInfo;
    }

    public String getRequestTag() {
        return requestInfo.requestTag;
    }

    public boolean isPreloadRequest() {
        return requestInfo.preload;
    }

    @Nullable
    public WeakReference<Activity> getActivityRef() {
        return activityRef;
    }

    public String getMediaKey() {
        return adContext.getMediaKey();
    }

    @Nullable
    public ServerPriceFetcher getServerPriceFetcher() {
        return adContext.getServerPriceFetcher();
    }

    /**
     * Shares the task's lock with adnDone, so errors added from other threads are not lost.
     */
    public synchronized void addError(AdError error) {
        errors.add(error);
    }

    public void reportEvent(String event, Map<String, Object> params) {
        RunLog.d(TAG, slotKey + " " + sessionId + " " + event + " " + params);
    }

    /** result: -1 sent, 0 failed, 1 received. */
    public void updateAdnResult(AdnInfo adnInfo, int result, double price) {
        RunLog.d(TAG, slotKey + " " + sessionId + " adn " + adnInfo.getAdnId() + " result " + result + " price " + price);
    }
}
