/*
 * Builds the parameter map and the event name for a network statistics event.
 */
package com.elravo.sdk.stats;

import androidx.annotation.Nullable;

import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;

import java.util.HashMap;
import java.util.Map;

public class AdnStatsHelper {

    /** The parameters of a network event: the network, and the ad's price when there is one. */
    public static Map<String, Object> buildParams(AdnInfo adnInfo, @Nullable AdnAdapter adAdapter) {
        // A fresh HashMap is built on each call, so a caller can add keys without touching any
        // other event's parameters.
        Map<String, Object> params = new HashMap<>();
        params.put("adnId", adnInfo.getAdnId());
        params.put("adnName", adnInfo.getAdnName());
        params.put("placementId", adnInfo.getPlacementId());
        if (adAdapter != null) {
            // The price is added only when an adapter is given, so an event with no ad yet has no
            // price key.
            params.put("price", adAdapter.getAdProduct().getPrice());
        }
        return params;
    }

    public static String getEventName(int eventId) {
        // For example, id 7 gives "event_7".
        return "event_" + eventId;
    }
}
