/*
 * Declares the reads and writes of the mediation config: storing and expiring per-slot configs
 * fetched from the server; global, slot, slot-or-global and per-network values with caller
 * defaults; server URLs; and observers told of changes. AdEngine calls isSlotExpired and
 * updateSlotConfigs before a request, AdTask reads the slot's mediations list, and AdVerifier asks
 * isDisabledFor for each network. Most defaults come in pairs that call each other, so an
 * implementation must override at least one member of each pair it uses. With neither overridden,
 * a call recurses until a StackOverflowError.
 */
package com.elravo.sdk.business.config.server;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The mediation config store. NoahConfigModel and ServerConfigModel name the same operations
 * differently: where two names differ, each is a default bridging to the other, so a model
 * implements one of them; BaseAdnAdapter's names bridge to one of the two.
 */
public interface ConfigServer {

    /**
     * Observers announce the keys they follow through either getter; as with the store's pairs, an
     * observer has to override one of them.
     */
    interface ConfigObserver {
        default String[] getObservedKeys() {
            return getObserveKeys();
        }

        default String[] getObserveKeys() {
            return getObservedKeys();
        }

        /**
         * Receives the key that changed with its new value, typed only as Object.
         */
        void onConfigChanged(String key, Object value);
    }

    void registerObserver(@NonNull ConfigObserver observer);

    void unregisterObserver(@NonNull ConfigObserver observer);

    /**
     * Replaces the stored config of one slot with the JSON that AdEngine fetched for it. AdEngine
     * calls it on a background thread and skips the call when the fetch or parse fails, so the
     * earlier config stays in place.
     */
    void updateSlotConfigs(@NonNull String slotKey, @NonNull JSONObject config);

    void clearAllConfigs();

    /**
     * AdEngine refetches only when this returns true and a config URL is set; otherwise the
     * request goes ahead on what is stored.
     */
    boolean isSlotExpired(@NonNull String slotKey);

    boolean hasSlotKey(String slotKey);

    int getAdType(@NonNull String slotKey);

    int getCategory();

    String getDmpLabel();

    String getExpIds(@NonNull String slotKey);

    String getFlowId(@NonNull String slotKey);

    JSONArray getAdShowTemplates(String slotKey);

    boolean isRenderTypeOne(String slotKey);

    String getMediationServerIp(@NonNull String slotKey);

    String getConfigUrl(boolean backup);

    /**
     * AdEngine appends slot_key, adn_id and placement_id query parameters to this URL and reads a
     * price field from the JSON reply.
     */
    String getFetchPriceUrl();

    String getBiddingServerUrl();

    String getRemoteConfigUrl();

    boolean isPersonalRecommendEnabled(String slotKey);

    /**
     * Looks up a slot value against an ad's parameter map, such as the one BasicCacheInfo builds,
     * with defaultValue as the caller's fallback.
     */
    int getIntWithParams(@NonNull String slotKey, @NonNull String key, Map<String, String> params, int defaultValue);

    boolean isSupported();

    @Deprecated
    boolean isLegacyEnabled();

    /**
     * getConfigJson and getSubConfigJson form one such pair; either may return null.
     */
    @Nullable
    default JSONObject getConfigJson() {
        return getSubConfigJson();
    }

    @Nullable
    default JSONObject getSubConfigJson() {
        return getConfigJson();
    }

    /**
     * Global values, looked up by key alone with the caller's default; the name pairs cover int,
     * long and String.
     */
    default int getIntConfig(@NonNull String key, int defaultValue) {
        return getGlobalInt(key, defaultValue);
    }

    default int getGlobalInt(@NonNull String key, int defaultValue) {
        return getIntConfig(key, defaultValue);
    }

    default long getLongConfig(@NonNull String key, long defaultValue) {
        return getGlobalLong(key, defaultValue);
    }

    default long getGlobalLong(@NonNull String key, long defaultValue) {
        return getLongConfig(key, defaultValue);
    }

    default String getStringConfig(@NonNull String key, @NonNull String defaultValue) {
        return getGlobalStringOr(key, defaultValue);
    }

    default String getGlobalStringOr(@NonNull String key, @NonNull String defaultValue) {
        return getStringConfig(key, defaultValue);
    }

    /**
     * Slot values keyed by slot and key; the double pair and the float pair further down follow
     * the same scheme.
     */
    default int getSlotIntValue(@NonNull String slotKey, @NonNull String key, int defaultValue) {
        return getIntValueFromSlot(slotKey, key, defaultValue);
    }

    default int getIntValueFromSlot(@NonNull String slotKey, @NonNull String key, int defaultValue) {
        return getSlotIntValue(slotKey, key, defaultValue);
    }

    default long getSlotLongValue(@NonNull String slotKey, @NonNull String key, long defaultValue) {
        return getLongValueFromSlot(slotKey, key, defaultValue);
    }

    default long getLongValueFromSlot(@NonNull String slotKey, @NonNull String key, long defaultValue) {
        return getSlotLongValue(slotKey, key, defaultValue);
    }

    default String getSlotStringValue(@NonNull String slotKey, @NonNull String key, String defaultValue) {
        return getStringValueFromSlot(slotKey, key, defaultValue);
    }

    default String getStringValueFromSlot(@NonNull String slotKey, @NonNull String key, String defaultValue) {
        return getSlotStringValue(slotKey, key, defaultValue);
    }

    default double getSlotDoubleValue(@NonNull String slotKey, @NonNull String key, double defaultValue) {
        return getDoubleValue(slotKey, key, defaultValue);
    }

    default double getDoubleValue(@NonNull String slotKey, @NonNull String key, double defaultValue) {
        return getSlotDoubleValue(slotKey, key, defaultValue);
    }

    /**
     * Slot-or-global lookups. getSlotIntConfig and getSlotStringConfig below resolve to these, so
     * an adapter's slot read ends here.
     */
    default int getSlotOrGlobalInt(@NonNull String slotKey, @NonNull String key, int defaultValue) {
        return getIntValue(slotKey, key, defaultValue);
    }

    default int getIntValue(@NonNull String slotKey, @NonNull String key, int defaultValue) {
        return getSlotOrGlobalInt(slotKey, key, defaultValue);
    }

    default long getSlotOrGlobalLong(@NonNull String slotKey, @NonNull String key, long defaultValue) {
        return getLongValue(slotKey, key, defaultValue);
    }

    default long getLongValue(@NonNull String slotKey, @NonNull String key, long defaultValue) {
        return getSlotOrGlobalLong(slotKey, key, defaultValue);
    }

    default String getSlotOrGlobalString(@NonNull String slotKey, @NonNull String key, @NonNull String defaultValue) {
        return getStringValue(slotKey, key, defaultValue);
    }

    default String getStringValue(@NonNull String slotKey, @NonNull String key, @NonNull String defaultValue) {
        return getSlotOrGlobalString(slotKey, key, defaultValue);
    }

    default float getSlotFloatValue(@NonNull String slotKey, @NonNull String key, float defaultValue) {
        return getFloatValue(slotKey, key, defaultValue);
    }

    default float getFloatValue(@NonNull String slotKey, @NonNull String key, float defaultValue) {
        return getSlotFloatValue(slotKey, key, defaultValue);
    }

    /**
     * Per-network values, keyed additionally by adn_id within the slot; getAdnIntConfig below
     * resolves to this pair.
     */
    default int getAdnIntValue(@NonNull String slotKey, int adnId, @NonNull String key, int defaultValue) {
        return getAdnInt(slotKey, adnId, key, defaultValue);
    }

    default int getAdnInt(@NonNull String slotKey, int adnId, @NonNull String key, int defaultValue) {
        return getAdnIntValue(slotKey, adnId, key, defaultValue);
    }

    default long getAdnLongValue(@NonNull String slotKey, int adnId, @NonNull String key, long defaultValue) {
        return getAdnLong(slotKey, adnId, key, defaultValue);
    }

    default long getAdnLong(@NonNull String slotKey, int adnId, @NonNull String key, long defaultValue) {
        return getAdnLongValue(slotKey, adnId, key, defaultValue);
    }

    default String getAdnStringValue(@NonNull String slotKey, int adnId, @NonNull String key, @NonNull String defaultValue) {
        return getAdnString(slotKey, adnId, key, defaultValue);
    }

    default String getAdnString(@NonNull String slotKey, int adnId, @NonNull String key, @NonNull String defaultValue) {
        return getAdnStringValue(slotKey, adnId, key, defaultValue);
    }

    /**
     * AdTask reads the list through getMediations and builds one network adapter per JSON object
     * in it. A null result leaves the request with no networks, so it ends at once with a failure.
     */
    @Nullable
    default JSONArray getSlotMediations(@NonNull String slotKey) {
        return getMediations(slotKey);
    }

    @Nullable
    default JSONArray getMediations(@NonNull String slotKey) {
        return getSlotMediations(slotKey);
    }

    default String getContextData(@NonNull String key, @NonNull String defaultValue) {
        return getContextValue(key, defaultValue);
    }

    default String getContextValue(@NonNull String key, @NonNull String defaultValue) {
        return getContextData(key, defaultValue);
    }

    default String getAdRepeatedStrategy(@NonNull String slotKey) {
        return getRepeatedStrategy(slotKey);
    }

    default String getRepeatedStrategy(@NonNull String slotKey) {
        return getAdRepeatedStrategy(slotKey);
    }

    default String getApiVersion() {
        return getApiVer();
    }

    default String getApiVer() {
        return getApiVersion();
    }

    default boolean isApiVersionTwo() {
        return isApiVer2();
    }

    default boolean isApiVer2() {
        return isApiVersionTwo();
    }

    /** Whether a slot's own fetch time is to be checked: the whole config has expired (legacy) or always (new). */
    default boolean isConfigExpired() {
        return isAvailable();
    }

    /**
     * isAvailable and isConfigExpired form one pair, so both names give the same answer for a
     * given store.
     */
    default boolean isAvailable() {
        return isConfigExpired();
    }

    /**
     * isCacheEnabled and isEnabled form one pair; the overload with a slot further down returns
     * this same answer.
     */
    default boolean isCacheEnabled() {
        return isEnabled();
    }

    default boolean isEnabled() {
        return isCacheEnabled();
    }

    default int getUnsetInt(String slotKey, String key) {
        return getDefaultInt(slotKey, key);
    }

    default int getDefaultInt(String slotKey, String key) {
        return getUnsetInt(slotKey, key);
    }

    /**
     * getUnsetIntById and getDefaultIntForCode look up a value by network id alone, without a slot
     * or key.
     */
    default int getUnsetIntById(int adnId) {
        return getDefaultIntForCode(adnId);
    }

    default int getDefaultIntForCode(int adnId) {
        return getUnsetIntById(adnId);
    }

    /**
     * AdVerifier fails a loaded ad when this returns true for its network id.
     */
    default boolean isDisabledFor(int adnId) {
        return isDisabledCode(adnId);
    }

    default boolean isDisabledCode(int adnId) {
        return isDisabledFor(adnId);
    }

    default int resolveInt(int value) {
        return passThroughInt(value);
    }

    default int passThroughInt(int value) {
        return resolveInt(value);
    }

    // BaseAdnAdapter's names
    default int getAdnIntConfig(@NonNull String slotKey, int adnId, @NonNull String key, int defaultValue) {
        // This is the adapter-facing name for a per-network int and reaches the getAdnIntValue and
        // getAdnInt pair.
        return getAdnIntValue(slotKey, adnId, key, defaultValue);
    }

    /**
     * Bridges to getUnsetInt with the same slot and key, a lookup that takes no caller default.
     */
    default int getAdnConfigValue(String slotKey, String key) {
        return getUnsetInt(slotKey, key);
    }

    /**
     * Both adapter slot reads fall back to the global value through the slot-or-global pair.
     */
    default int getSlotIntConfig(@NonNull String slotKey, @NonNull String key, int defaultValue) {
        return getSlotOrGlobalInt(slotKey, key, defaultValue);
    }

    default String getSlotStringConfig(@NonNull String slotKey, @NonNull String key, @NonNull String defaultValue) {
        return getSlotOrGlobalString(slotKey, key, defaultValue);
    }

    /**
     * Passes the params map unchanged to getIntWithParams, which every implementation must
     * provide.
     */
    default int getSlotIntConfigByParams(@NonNull String slotKey, @NonNull String key, Map<String, String> params, int defaultValue) {
        return getIntWithParams(slotKey, key, params, defaultValue);
    }

    /**
     * The slotKey argument is not passed on, so every slot gets the store-wide isCacheEnabled
     * answer.
     */
    default boolean isCacheEnabled(String slotKey) {
        return isCacheEnabled();
    }

    /**
     * Debug logging follows isSupported, which every implementation must provide, so the two
     * always agree.
     */
    default boolean isDebugLogEnabled() {
        return isSupported();
    }
}
