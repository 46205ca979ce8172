package com.norvabex.sspsdk.ssp.model;

import com.norvabex.sspsdk.ssp.union.AdTypeResolver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad server's answer to an ad request: {"impressionType": n, "sdkSwitch": b, "ads": [...]}.
 */
public final class AdResponse {
    private final List<AdData> ads = new ArrayList<>();
    private final int impressionType;
    private final Boolean sdkSwitch;

    public AdResponse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        JSONArray array = json.optJSONArray("ads");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws on an entry that is not an object, which fails the whole
                // response. Ads read before that entry have already registered their adnAdType.
                JSONObject ad = array.getJSONObject(i);
                ads.add(new AdData(ad));
                if (ad.has("adnAdType")) {
                    // getInt throws on a non-numeric adnAdType, which also fails the response.
                    AdTypeResolver.instance().setAdType(ad.optString("codeId"), ad.getInt("adnAdType"));
                }
            }
        }
        impressionType = json.optInt("impressionType");
        // Boolean keeps "absent" (null) apart from false. A value that is not a boolean throws.
        sdkSwitch = json.has("sdkSwitch") ? json.getBoolean("sdkSwitch") : null;
    }

    public List<AdData> getAds() {
        return ads;
    }

    /** 1: impressions are counted when the ad shows; else also when the ads are delivered. */
    public int getImpressionType() {
        return impressionType;
    }

    /** The SDK switch the server sets, or null when it leaves it. */
    public Boolean getSdkSwitch() {
        return sdkSwitch;
    }
}
