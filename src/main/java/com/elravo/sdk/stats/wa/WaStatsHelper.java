/*
 * Turns each network event of an ad request into one info line in the run log: request, send,
 * receive, error, retry and demand steps. Every public method formats its own detail and hands it
 * to the shared private record. record adds the task's slot key and session id, then the network's
 * id and placement. Nothing is stored between calls.
 */
package com.elravo.sdk.stats.wa;

import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.stats.AdnStatsTracker;

import java.util.List;
import java.util.Map;

/** Records the network events of a request to the run log. */
public class WaStatsHelper {
    private static final String TAG = "Noah-Wa";

    /**
     * The detail is joined by string concatenation, so a tracker prints through its toString and a
     * null prints as "null".
     */
    private static void record(AdTask task, AdnInfo adnInfo, String event, Object detail) {
        RunLog.i(TAG, task.getSlotKey() + " " + task.getSessionId() + " " + event + " adn " + adnInfo.getAdnId() + " " + adnInfo.getPlacementId() + " " + detail);
    }

    public static void statsAdnRequest(AdTask task, String sessionId, AdnInfo adnInfo) {
        // The given session id becomes the detail, after the task's own session id, which record
        // already adds.
        record(task, adnInfo, "adn_request", sessionId);
    }

    public static void statsAdSend(AdTask task, AdnInfo adnInfo, AdnStatsTracker stats) {
        record(task, adnInfo, "ad_send", stats);
    }

    public static void statsAdReceive(AdTask task, AdnStatsTracker stats, AdnAdapter adAdapter, String adListInfo) {
        // The network is read from the adapter itself, so adAdapter must be non-null.
        record(task, adAdapter.getAdnInfo(), "ad_receive", stats + " ads " + adListInfo);
    }

    public static void statsAdError(AdTask task, AdnInfo adnInfo, int code, int subCode, String message) {
        record(task, adnInfo, "ad_error", code + "/" + subCode + " " + message);
    }

    public static void statsRetrySend(AdTask task, AdnInfo adnInfo) {
        // Retry events carry no detail, so their line ends after the placement.
        record(task, adnInfo, "retry_send", "");
    }

    public static void statsRetryReceive(AdTask task, AdnInfo adnInfo) {
        record(task, adnInfo, "retry_receive", "");
    }

    public static void statsDemandSend(AdTask task, AdnInfo adnInfo, int requestAmount, @Nullable Map<String, String> trackMap) {
        record(task, adnInfo, "demand_send", requestAmount + " " + trackMap);
    }

    public static void statsDemandReceive(AdTask task, AdnInfo adnInfo, int requestAmount, int adsCount,
                                          @Nullable Map<String, String> trackMap, @Nullable List<AdnProduct> products) {
        // products is taken but not logged; only the counts and the track map appear.
        record(task, adnInfo, "demand_receive", requestAmount + " " + adsCount + " " + trackMap);
    }

    public static void statsDemandError(AdTask task, AdnInfo adnInfo, @Nullable AdError error, @Nullable Map<String, String> trackMap) {
        // A null error logs an empty message, and a null track map prints as "null".
        record(task, adnInfo, "demand_error", (error != null ? error.getErrorMessage() : "") + " " + trackMap);
    }

    public static String getAdListInfo(List<AdnAdapter> adAdapters) {
        // Gives only the list size; for example, three adapters give "3".
        return String.valueOf(adAdapters.size());
    }
}
