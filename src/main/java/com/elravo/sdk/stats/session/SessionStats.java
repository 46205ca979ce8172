/*
 * Writes request-session milestones as info lines to the run log under one tag. Each line begins
 * with the task's slot key and the session or request id.
 */
package com.elravo.sdk.stats.session;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdTask;

import java.util.List;

/** Records the phases of a request session to the run log. */
public class SessionStats {
    private static final String TAG = "Noah-Session";

    public static void statsBiddingRequest(AdTask task, String sessionId, int layerMode, int level, List<AdnInfo> adns, int adnId) {
        // Only the number of candidate networks is logged, not their ids; adns must be non-null
        // because its size is read.
        RunLog.i(TAG, task.getSlotKey() + " " + sessionId + " bidding request adn " + adnId + " layer " + layerMode + " level " + level + " adns " + adns.size());
    }

    public static void statsPhase(AdTask task, String sessionId, String phase, AdnInfo adnInfo, boolean start) {
        // The start flag picks the suffix, so one phase logs a start line and later an end line.
        RunLog.i(TAG, task.getSlotKey() + " " + sessionId + " " + phase + " adn " + adnInfo.getAdnId() + (start ? " start" : " end"));
    }

    public static void statsPhaseResult(AdTask task, String requestId, String phase, AdnInfo adnInfo, int result, List<AdnAdapter> adAdapters) {
        // result is logged as a raw number; adAdapters must be non-null because its size is read.
        RunLog.i(TAG, task.getSlotKey() + " " + requestId + " " + phase + " adn " + adnInfo.getAdnId() + " result " + result + " ads " + adAdapters.size());
    }
}
