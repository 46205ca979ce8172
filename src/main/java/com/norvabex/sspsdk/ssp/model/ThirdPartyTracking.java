package com.norvabex.sspsdk.ssp.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tells the third-party tracking URLs whose answer body must be checked: qxt URLs answer "ok",
 * st reward URLs answer a JSON code. Holds the URL prefixes of each.
 */
public final class ThirdPartyTracking {
    private final JSONArray qxtPrefixes;
    private final JSONArray stRewardPrefixes;

    /**
     * Either array may be missing; no URL then matches that kind.
     */
    ThirdPartyTracking(JSONObject json) {
        qxtPrefixes = json.optJSONArray("qxt");
        stRewardPrefixes = json.optJSONArray("stReward");
    }

    public boolean isQxtUrl(String url) {
        return startsWithAny(url, qxtPrefixes);
    }

    public boolean isStRewardUrl(String url) {
        return startsWithAny(url, stRewardPrefixes);
    }

    private static boolean startsWithAny(String url, JSONArray prefixes) {
        if (url == null || prefixes == null) {
            return false;
        }
        for (int i = 0; i < prefixes.length(); i++) {
            String prefix = prefixes.optString(i);
            // Empty prefixes are skipped, since every URL starts with "" and would match.
            if (!prefix.isEmpty() && url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
