/*
 * Wraps one mediation JSON entry together with the slot key it belongs to and exposes typed
 * getters over it. The JSONObject is kept by reference and each getter reads it at call time with
 * the opt methods, so nothing is parsed up front and a missing field yields a fallback rather than
 * an exception. AdTask builds one of these per mediation entry and hands it to the registered
 * creator. AdEngine's price fetch reads the slot key, adn_id and placement_id from it.
 */
package com.elravo.sdk.business.config.server;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.service.ServerConfigModel;

import org.json.JSONObject;

import java.util.Map;

/**
 * One ad network entry of a slot's "mediations" list, e.g.
 * {"adn_id":1,"adn_name":"ssp","placement_id":"p1","adn_bid_type":4,"price":2.5}.
 * adn_bid_type is the price type: 1 from the network's SDK, 2 from the price server,
 * 3 from the ad body, 4 fixed in the config ("price").
 */
public class AdnInfo {
    @NonNull
    private final String slotKey;
    @NonNull
    private final JSONObject json;

    public AdnInfo(@NonNull String slotKey, @NonNull JSONObject json) {
        this.slotKey = slotKey;
        this.json = json;
    }

    @NonNull
    public String getSlotKey() {
        return slotKey;
    }

    /**
     * optInt without a fallback gives 0 when the key is missing, so an entry without adn_id
     * reports id 0; the other int getters with no explicit fallback behave the same way.
     */
    public int getAdnId() {
        return json.optInt(ServerConfigModel.ADN_ID);
    }

    public String getAdnName() {
        return json.optString("adn_name");
    }

    public String getAdnLabel() {
        return getAdnName();
    }

    /**
     * Falls back to adn_name when adn_key is absent, so {"adn_name":"ssp"} gives "ssp"; optString
     * without a fallback gives an empty string for absent keys.
     */
    public String getAdnKey() {
        return json.optString("adn_key", getAdnName());
    }

    public String getAdnTag() {
        return json.optString("adn_tag");
    }

    public String getAppKey() {
        return json.optString("app_key");
    }

    public String getPlacementId() {
        return json.optString(ServerConfigModel.PLACEMENT_ID);
    }

    public int getPriceType() {
        return json.optInt(ServerConfigModel.ADN_BID_TYPE);
    }

    /**
     * Only the value 4 counts; a missing adn_bid_type reads as 0 and is not fixed.
     */
    public boolean isFixedPrice() {
        return getPriceType() == 4;
    }

    public boolean isPriceFromAdBody() {
        return json.optInt("price_from_ad_body") == 1;
    }

    /**
     * Gives -1 when price is absent, which keeps it distinct from a configured 0.
     */
    public double getConfigPrice() {
        return json.optDouble(ServerConfigModel.PRICE, -1);
    }

    public double getFloorPrice() {
        return json.optDouble("floor_price", 0);
    }

    /** The factor applied to the network's own price. */
    public double getPriceFactor(@Nullable Map<String, String> params) {
        // Gives 1 when price_factor is absent.
        return json.optDouble("price_factor", 1);
    }

    public int getBidMode() {
        return json.optInt("bid_mode");
    }

    public long getLoadTimeout() {
        // Gives 5000 when load_timeout is absent.
        return json.optLong("load_timeout", 5000);
    }

    public int getLayerMode() {
        return json.optInt("layer_mode");
    }

    public int getDomainMode() {
        return json.optInt("domain_mode");
    }

    public int getLevel() {
        return json.optInt("level");
    }

    public int getLevelIndex() {
        return getLevel();
    }

    public int getAdnIndex() {
        return json.optInt("index");
    }

    public int getPriority() {
        return json.optInt("priority");
    }

    public String getStrategyId() {
        return json.optString("strategy_id");
    }

    public int getRequestGroup() {
        return json.optInt("request_group");
    }

    public String getFlowId() {
        return json.optString(ServerConfigModel.FLOW_ID);
    }

    public String getExtraInfo() {
        return json.optString("extra_info");
    }

    public int getAdStyle() {
        return json.optInt("ad_style");
    }

    public boolean isEnabled() {
        // Unlike the other flags, which are true only for an explicit 1, enabled falls back to 1.
        // An entry without the key is therefore enabled, and any value other than 1 disables it.
        return json.optInt("enabled", 1) == 1;
    }

    public boolean isDemand() {
        return json.optInt("is_demand") == 1;
    }

    public boolean isPd() {
        return json.optInt("is_pd") == 1;
    }

    public boolean isInsurance() {
        return json.optInt("insurance") == 1;
    }

    public int getInsuranceLevel() {
        return json.optInt("insurance_level");
    }

    public boolean isCacheDisabled() {
        return json.optInt("cache_disabled") == 1;
    }

    public String getCacheTag() {
        return json.optString("cache_tag");
    }
}
