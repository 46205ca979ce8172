/*
 * Holds the SDK configuration as one JSON tree in memory. The tree is loaded from a file in app
 * storage when the object is built, and updateSlotConfigs merges updates into it slot by slot,
 * saves it and records the fetch time in shared preferences. Typed getters resolve a key by
 * walking global_config, the slot_configs entry whose slot_key matches, that slot's sdk_configs
 * and its adn_config entries, falling back level by level and finally to the caller's default. An
 * empty string counts as missing at every level. Expiry checks compare the stored fetch times with
 * an expire value read from the config, and observers registered per global_config key are called
 * on a background task when an incoming update changes a value under one of their keys.
 */
package com.elravo.sdk.service;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.cache.CacheManager;
import com.elravo.sdk.business.config.server.ConfigServer;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.util.DebugLogger;
import com.elravo.sdk.util.NumberParser;
import com.elravo.sdk.util.StringUtil;
import com.elravo.sdk.util.ThreadUtil;
import com.elravo.sdk.util.FileUtil;

import shared.prefs.store.util.PrefsHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoahConfigModel implements ConfigServer {
    /**
     * Whole config tree; null until a cached file parses or the first update arrives, and the
     * readers treat null as no config and return null or a fallback value.
     */
    @Nullable
    private JSONObject configJson;
    @NonNull
    private final Context context;
    /**
     * Maps each observed global_config key to the observers registered for it; guarded by its own
     * lock, separate from the instance lock the config readers and updateSlotConfigs use.
     */
    @NonNull
    private final HashMap<String, ArrayList<ConfigObserver>> observers;
    // 广告引擎
    @NonNull
    AdEngine engine;
    // 配置文件名称，SDK配置由一个父级配置和多个子配置组成
    public static final String FILE_NAME = "noah_config";
    /**
     * The cache file sits at filesDir/noah_ads/noah_config; saveConfigToFile, loadConfigFromFile
     * and clearAllConfigs each build this same path.
     */
    public static final String DIR_NAME = "noah_ads";

    public static final String KEY_GLOBAL_CONFIG = "global_config";
    public static final String KEY_SLOT_CONFIGS = "slot_configs"; //广告位级别配置
    public static final String KEY_CONTEXT_DATA = "context_data";
    public static final String KEY_ADN_CONFIG = "adn_config"; //广告位-》adn 级别配置
    public static final String KEY_SLOT_KEY = "slot_key";
    public static final String KEY_APP_KEY = "app_key";
    public static final String KEY_SDK_CONFIGS = "sdk_configs"; //广告位级别sdk相关配置
    public static final String KEY_ADNS = "adns";
    public static final String KEY_ADN_ID = "adn_id";
    public static final String KEY_ADN_BID_TYPE = "adn_bid_type";
    public static final String KEY_PLACEMENT_ID = "placement_id";
    public static final String KEY_PLACEMENT_PRICE = "price";
    public static final String KEY_ADN_CONFIG_ADN_ID = "adn_id";
    public static final String KEY_CONFIG = "config"; //广告位-》adn 级别配置
    public static final String KEY_MEDIATIONS = "mediations"; //广告位对应mediation
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_FETCH_PRICE_URL = "fetch_price_url";
    public static final String KEY_BIDDING_SERVER_URL = "bidding_server_url";
    public static final String KEY_DMP_LABEL = "dmp_label";
    public static final String KEY_AD_TYPE = "ad_type";
    public static final String KEY_EXP_IDS = "exp_ids";
    private static final String KEY_AD_SHOW_TEMPLATES = "ad_show_templates";
    private static final String KEY_RENDER_TYPE = "render_type";
    public static final String KEY_MEDIATION_SERVER_IP = "mediation_server_ip";
    public static final String KEY_AD_REPEATED_STRATEGY = "ad_repeated_strategy";
    public static final String KEY_FLOW_ID = "flow_id";
    public static final String KEY_CONFIG_URL_BK = "config_url_bk";
    public static final String KEY_CONFIG_URL = "config_url";
    public static final String KEY_ALL_CONFIG_URL_BK = "all_config_url_bk";
    public static final String KEY_ALL_CONFIG_URL = "all_config_url";
    public static final String KEY_EXPIRE = "expire";
    public static final String KEY_API_VERSION = "api_ver";
    public static final String KEY_REMOTE_CONFIG_URL = "remote_config_s_url";

    private static final String TAG = "NoahConfigModel";
    private static final String PREFS_NAME = "sp_noah_config";
    /**
     * Preference key for the whole-config fetch time read by isConfigExpired; per-slot times are
     * stored under SLOT_TIME_PREFIX plus the slot id, e.g. slot_banner_1.
     */
    private static final String KEY_ALL_CONFIGS_UPDATE_TIME = "all_configs_update_time";
    private static final String SLOT_TIME_PREFIX = "slot_";
    /**
     * Value assumed for api_ver when a config or an update omits it, so an absent version reads as
     * 2.0.
     */
    private static final String API_VERSION = "2.0";

    public NoahConfigModel(@NonNull Context context, @NonNull AdEngine engine) {
        this.context = context;
        this.engine = engine;
        this.observers = new HashMap<>();

        // Runs in the constructor so getters can answer from the last saved config before any
        // update arrives; a missing or unparsable file leaves configJson null.
        loadConfigFromFile(); //启动时加载文件中缓存的配置
    }


    /**
     * 获取SDK配置JSON
     *
     * @return SDK配置JSON
     */
    @Override
    @Nullable
    public JSONObject getConfigJson() {
        return configJson;
    }

    /**
     * Finds the first slot_configs entry whose slot_key equals slotId, then the first of its
     * adn_config entries whose adn_id equals adnId, and returns config[key]. A matching adn entry
     * with no config object ends the search with null rather than trying later entries, and an
     * absent key gives the empty string from optString, which callers treat as missing.
     */
    @Nullable
    private synchronized String getAdnConfigValue(final String slotId, final String key, final int adnId) {
        if (configJson == null || StringUtil.isEmpty(slotId) || StringUtil.isEmpty(key)) {
            return null;
        }

        JSONArray slotConfigs = configJson.optJSONArray(KEY_SLOT_CONFIGS);
        if (slotConfigs == null || slotConfigs.length() <= 0) {
            return null;
        }

        JSONObject slotConfig;
        JSONArray adnConfigs = null;
        for (int i = 0; i < slotConfigs.length(); i++) {
            slotConfig = slotConfigs.optJSONObject(i);
            if (slotConfig == null) {
                continue;
            }

            // Only the first matching slot entry is used; a later entry with the same slot_key is
            // never consulted.
            if (slotId.equals(slotConfig.optString(KEY_SLOT_KEY))) {
                adnConfigs = slotConfig.optJSONArray(KEY_ADN_CONFIG);
                break;
            }
        }

        if (adnConfigs == null || adnConfigs.length() <= 0) {
            return null;
        }

        JSONObject adnConfig;
        JSONObject config;
        for (int i = 0; i < adnConfigs.length(); i++) {
            adnConfig = adnConfigs.optJSONObject(i);
            // optInt reads a missing adn_id as 0, so such an entry matches when adnId is 0.
            if (adnConfig == null || adnConfig.optInt(KEY_ADN_ID) != adnId) {
                continue;
            }

            config = adnConfig.optJSONObject(KEY_CONFIG);
            if (config == null) {
                return null;
            }

            return config.optString(key);
        }

        return null;
    }

    /**
     * 获取广告位级覆盖配置，取不到时取全局配置
     */
    @Nullable
    private String getSlotOrGlobalValue(@NonNull String slotId, @NonNull String key) {
        // Example: for key expire with sdk_configs {expire: 600000} this returns "600000"; if the
        // slot lacks the key, global_config's value is used, and with neither present the result
        // is null.
        String value = getSlotSdkConfig(slotId, key);
        if (StringUtil.isNotEmpty(value)) {
            return value;
        }

        value = getGlobalValue(key);
        if (StringUtil.isNotEmpty(value)) {
            return value;
        }
        return null;
    }

    /**
     * Reads key from the sdk_configs object of the first slot entry with a matching slot_key; a
     * matching slot without sdk_configs yields null, with no look at other entries.
     */
    @Nullable
    private synchronized String getSlotSdkConfig(@NonNull String slotId, @NonNull String key) {
        if (configJson == null || StringUtil.isEmpty(slotId) || StringUtil.isEmpty(key)) {
            return null;
        }

        JSONArray slotConfigs = configJson.optJSONArray(KEY_SLOT_CONFIGS);
        if (slotConfigs == null || slotConfigs.length() <= 0) {
            return null;
        }

        JSONObject slotConfig;
        for (int i = 0; i < slotConfigs.length(); i++) {
            slotConfig = slotConfigs.optJSONObject(i);
            if (slotConfig == null || !slotId.equals(slotConfig.optString(KEY_SLOT_KEY))) {
                continue;
            }

            JSONObject config = slotConfig.optJSONObject(KEY_SDK_CONFIGS);
            if (config == null) {
                return null;
            }

            return config.optString(key);
        }

        return null;
    }

    /**
     * Unlike getSlotSdkConfig, this reads fields set directly on the slot entry, such as ad_type,
     * exp_ids or flow_id, not inside sdk_configs, and it never falls back to global_config.
     */
    @Nullable
    private synchronized String getSlotValue(@NonNull String slotId, @NonNull String key) {
        if (configJson == null || StringUtil.isEmpty(slotId) || StringUtil.isEmpty(key)) {
            return null;
        }

        JSONArray slotConfigs = configJson.optJSONArray(KEY_SLOT_CONFIGS);
        if (slotConfigs == null || slotConfigs.length() <= 0) {
            return null;
        }

        JSONObject slotConfig;
        for (int i = 0; i < slotConfigs.length(); i++) {
            slotConfig = slotConfigs.optJSONObject(i);
            if (slotConfig == null) {
                continue;
            }

            if (slotId.equals(slotConfig.optString(KEY_SLOT_KEY))) {
                return slotConfig.optString(key);
            }
        }

        return null;
    }

    @Nullable
    private String getAdnValue(@NonNull String slotId, int adnId, @NonNull String key) {
        // Three-level lookup: the adn's own config, then the slot's sdk_configs, then
        // global_config; the first non-empty string wins.
        String value = getAdnConfigValue(slotId, key, adnId);
        if (StringUtil.isNotEmpty(value)) {
            return value;
        }

        value = getSlotOrGlobalValue(slotId, key);
        if (StringUtil.isNotEmpty(value)) {
            return value;
        }
        return null;
    }

    /**
     * 单独记录广告位config拉取时间
     */
    private void saveSlotUpdateTime(@NonNull String slotId) {
        // Stores the wall-clock time under slot_ plus slotId for isSlotExpired; apply updates the
        // in-memory preferences at once and writes to disk in the background.
        SharedPreferences sp = PrefsHelper.getSharedPreferences(context, PREFS_NAME);
        SharedPreferences.Editor editor = sp.edit();
        String key = SLOT_TIME_PREFIX + slotId;
        editor.putLong(key, System.currentTimeMillis());
        editor.apply();
    }

    @Nullable
    private synchronized String getGlobalValue(@NonNull String key) {
        if (configJson == null || StringUtil.isEmpty(key)) {
            return null;
        }
        // Only global_config is consulted here, so top-level fields such as api_ver or dmp_label
        // are not reachable through this lookup.
        JSONObject globalConfig = configJson.optJSONObject(KEY_GLOBAL_CONFIG);
        if (globalConfig == null) {
            return null;
        }
        return globalConfig.optString(key);
    }

    /**
     * 保存配置到文件
     */
    private synchronized void saveConfigToFile() {
        if (configJson == null) {
            return;
        }
        String json = configJson.toString();
        if (!StringUtil.isNotEmpty(json)) {
            return;
        }
        // Missing parent directories are created before the write; a failed createNewFile is only
        // printed and the write is still attempted.
        File file = new File(context.getFilesDir() + File.separator + DIR_NAME, FILE_NAME);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileUtil.writeToFile(file, json, false);
    }

    /**
     * 从文件加载配置
     */
    private synchronized void loadConfigFromFile() {
        File file = new File(context.getFilesDir() + File.separator + DIR_NAME, FILE_NAME);
        if (file.exists()) {
            String json = FileUtil.readFromFile(file);
            if (StringUtil.isNotEmpty(json)) {
                try {
                    configJson = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 记录当前SDK配置拉取时间
     */
    private void saveAllConfigsUpdateTime() {
        // Records the whole-config fetch time that isConfigExpired compares against;
        // clearAllConfigs removes it along with every other entry in these preferences.
        SharedPreferences sp = PrefsHelper.getSharedPreferences(context, PREFS_NAME);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_ALL_CONFIGS_UPDATE_TIME, System.currentTimeMillis());
        editor.apply();
    }

    @Override
    public int getIntConfig(@NonNull String key, int defaultValue) {
        // Global-only lookup; an absent or empty value gives the default, and the default is also
        // handed to NumberParser for text it is asked to parse.
        String value = getGlobalValue(key);
        if (StringUtil.isNotEmpty(value)) {
            return NumberParser.parseInt(value, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public int getSlotIntValue(@NonNull String slotId, @NonNull String key, int defaultValue) {
        // Reads a top-level slot field such as ad_type, so a value kept only in sdk_configs or
        // global_config is not found here.
        String value = getSlotValue(slotId, key);
        if (StringUtil.isNotEmpty(value)) {
            return NumberParser.parseInt(value, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public int getSlotOrGlobalInt(@NonNull String slotId, @NonNull String key, int defaultValue) {
        // Slot sdk_configs first, then global_config; an empty string at both levels gives the
        // default.
        final String value = getSlotOrGlobalValue(slotId, key);
        if (StringUtil.isNotEmpty(value)) {
            return NumberParser.parseInt(value, defaultValue);
        }
        return defaultValue;
    }

    @Override
    @NonNull
    public String getStringConfig(@NonNull String key, @NonNull String defaultValue) {
        String value = getGlobalValue(key);
        if (StringUtil.isNotEmpty(value)) {
            return value;
        }
        return defaultValue;
    }

    @Override
    public long getLongConfig(@NonNull String key, long defaultValue) {
        String value = getGlobalValue(key);
        if (StringUtil.isNotEmpty(value)) {
            return NumberParser.parseLong(value, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public long getSlotLongValue(@NonNull String slotId, @NonNull String key, long defaultValue) {
        String value = getSlotValue(slotId, key);
        if (StringUtil.isNotEmpty(value)) {
            return NumberParser.parseLong(value, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public long getSlotOrGlobalLong(@NonNull String slotId, @NonNull String key, long defaultValue) {
        final String value = getSlotOrGlobalValue(slotId, key);
        if (StringUtil.isNotEmpty(value)) {
            return NumberParser.parseLong(value, defaultValue);
        }
        return defaultValue;
    }

    @Override
    @NonNull
    public String getSlotStringValue(@NonNull String slotId, @NonNull String key, @NonNull String defaultValue) {
        String value = getSlotValue(slotId, key);
        if (StringUtil.isNotEmpty(value)) {
            return value;
        }
        return defaultValue;
    }

    @Override
    @NonNull
    public String getSlotOrGlobalString(@NonNull String slotId, @NonNull String key, @NonNull String defaultValue) {
        final String value = getSlotOrGlobalValue(slotId, key);
        if (StringUtil.isNotEmpty(value)) {
            return value;
        }
        return defaultValue;
    }

    @Override
    public float getSlotFloatValue(@NonNull String slotId, @NonNull String key, float defaultValue) {
        // Resolves through sdk_configs and then global_config, whereas getSlotDoubleValue reads
        // only the slot entry's own field.
        String value = getSlotOrGlobalValue(slotId, key);
        if (StringUtil.isNotEmpty(value)) {
            return NumberParser.parseFloat(value, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public double getSlotDoubleValue(@NonNull String slotId, @NonNull String key, double defaultValue) {
        String value = getSlotValue(slotId, key);
        if (StringUtil.isNotEmpty(value)) {
            return NumberParser.parseDouble(value, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public int getAdnIntValue(@NonNull String slotId, int adnId, @NonNull String key, int defaultValue) {
        // Walks adn config, slot sdk_configs, then global_config; e.g. slot sdk_configs {timeout:
        // 3000} with no adn override returns 3000 for every adnId.
        String value = getAdnValue(slotId, adnId, key);
        if (StringUtil.isNotEmpty(value)) {
            return NumberParser.parseInt(value, defaultValue);
        }
        return defaultValue;
    }

    @Override
    @NonNull
    public String getAdnStringValue(@NonNull String slotId, int adnId, @NonNull String key, @NonNull String defaultValue) {
        String value = getAdnValue(slotId, adnId, key);
        if (StringUtil.isNotEmpty(value)) {
            return value;
        }
        return defaultValue;
    }

    @Override
    public long getAdnLongValue(@NonNull String slotId, int adnId, @NonNull String key, long defaultValue) {
        String value = getAdnValue(slotId, adnId, key);
        if (StringUtil.isNotEmpty(value)) {
            return NumberParser.parseLong(value, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public int getAdType(@NonNull String slotId) {
        // -1 marks an unknown ad type: no config, no matching slot, or an empty ad_type, and it is
        // also the default passed to the parser.
        final String value = getSlotValue(slotId, KEY_AD_TYPE);
        if (StringUtil.isNotEmpty(value)) {
            return NumberParser.parseInt(value, -1);
        }
        return -1;
    }

    @Nullable
    @Override
    public synchronized JSONArray getSlotMediations(@NonNull String slotId) {
        // Null when there is no config, no slot entry with that slot_key, or that entry lacks a
        // mediations array.
        if (configJson == null || StringUtil.isEmpty(slotId)) {
            return null;
        }

        JSONArray slotConfigs = configJson.optJSONArray(KEY_SLOT_CONFIGS);
        if (slotConfigs == null || slotConfigs.length() <= 0) {
            return null;
        }

        JSONObject slotConfig;
        for (int i = 0; i < slotConfigs.length(); i++) {
            slotConfig = slotConfigs.optJSONObject(i);
            if (slotConfig == null) {
                continue;
            }

            if (slotId.equals(slotConfig.optString(KEY_SLOT_KEY))) {
                return slotConfig.optJSONArray(KEY_MEDIATIONS);
            }
        }
        return null;
    }

    @Override
    public boolean isSlotExpired(@NonNull String slotId) {
        // The slot's own time is only checked once the whole config is stale, so while the
        // whole-config fetch time is fresh no slot reports expired.
        if (!isConfigExpired()) {
            return false;
        }
        // Slot sdk_configs expire, else global expire, else one hour; zero or a negative value
        // turns expiry off for this slot.
        long expire = getSlotOrGlobalLong(slotId, KEY_EXPIRE, 60 * 60 * 1000L);
        if (expire <= 0) {
            return false;
        }
        SharedPreferences sp = PrefsHelper.getSharedPreferences(context, PREFS_NAME);
        String key = SLOT_TIME_PREFIX + slotId;
        long updateTime = sp.getLong(key, -1);
        // A missing time reads as -1 and counts as expired. Example: expire 3600000, slot fetched
        // at T and checked at T + 3600001, so the gap exceeds expire and the result is true.
        return updateTime <= 0 || System.currentTimeMillis() - updateTime > expire;
    }

    @Override
    public boolean isConfigExpired() {
        long expire = getLongConfig(KEY_EXPIRE, 60 * 60 * 1000L); //默认一小时
        // An expire of zero or less in global_config turns whole-config expiry off.
        if (expire <= 0) {
            return false;
        }
        SharedPreferences sp = PrefsHelper.getSharedPreferences(context, PREFS_NAME);
        long updateTime = sp.getLong(KEY_ALL_CONFIGS_UPDATE_TIME, -1);
        // With no recorded fetch time (-1), as right after clearAllConfigs, the config counts as
        // expired.
        return updateTime <= 0 || System.currentTimeMillis() - updateTime > expire;
    }

    @Override
    public String getConfigUrl(boolean backup) {
        // The primary and backup keys fall back to the same built-in address when global_config
        // lacks them.
        if (backup) {
            return getStringConfig(KEY_CONFIG_URL_BK, "https://partner.adconfig.example/mediations");
        } else {
            return getStringConfig(KEY_CONFIG_URL, "https://partner.adconfig.example/mediations");
        }
    }

    @Override
    public String getFetchPriceUrl() {
        return getStringConfig(KEY_FETCH_PRICE_URL, "http://bidding.adbidding.example/sdkserver/price_request");
    }

    @Override
    public String getBiddingServerUrl() {
        return getStringConfig(KEY_BIDDING_SERVER_URL, "http://adn.adbidding.example/adns/noah/bidding_server/enquiry_price");
    }

    @Override
    public String getRemoteConfigUrl() {
        return getStringConfig(KEY_REMOTE_CONFIG_URL, "https://partner.adconfig.example/realtime_config");
    }

    @Override
    public synchronized void clearAllConfigs() {
        RunLog.d(TAG, "clear all configs.");
        // Clears memory, the cache file and every preference in sp_noah_config, including all
        // fetch times, so afterwards isConfigExpired returns true under its one-hour default.
        configJson = null;
        FileUtil.deleteFile(new File(context.getFilesDir() + File.separator + DIR_NAME, FILE_NAME));
        PrefsHelper.getSharedPreferences(context, PREFS_NAME).edit().clear().apply();
    }

    @Override
    public synchronized void updateSlotConfigs(@NonNull String slotId, @NonNull JSONObject configJson) {
        // Set whenever any part of the stored config is replaced or added; only then are the file
        // and this slot's fetch time written.
        boolean allDirty = false;
        RunLog.d(TAG, "update configs by slot " + slotId);

        //notify observer
        final JSONObject oldGlobal = this.configJson == null ? null : this.configJson.optJSONObject(KEY_GLOBAL_CONFIG);
        final JSONObject newGlobal = configJson == null ? null : configJson.optJSONObject(KEY_GLOBAL_CONFIG);
        // Observers compare the old global_config with the incoming one, not with the merged tree,
        // and are called on a background task; an update without global_config notifies nobody.
        notifyObservers(oldGlobal, newGlobal);

        if (this.configJson == null) {
            allDirty = true;
            // For the first config the incoming object becomes the whole tree, with no merging.
            this.configJson = configJson;
        } else {
            try {
                JSONObject globalConfig = configJson.optJSONObject(KEY_GLOBAL_CONFIG);
                if (globalConfig != null) {
                    // global_config is replaced as a whole, not key by key, so a key left out of
                    // the update disappears from the stored global settings.
                    this.configJson.put(KEY_GLOBAL_CONFIG, globalConfig);
                    allDirty = true;
                }
                JSONArray slotConfigs = configJson.optJSONArray(KEY_SLOT_CONFIGS);
                if (slotConfigs != null) {
                    JSONArray oldSlotConfigs = this.configJson.optJSONArray(KEY_SLOT_CONFIGS);
                    if (oldSlotConfigs == null) {
                        allDirty = true;
                        this.configJson.put(KEY_SLOT_CONFIGS, slotConfigs);
                    } else {
                        boolean exists;
                        JSONObject slotConfig;
                        // Each incoming slot entry replaces the stored entry with the same
                        // slot_key in place, or is appended when none matches; entries without a
                        // slot_key are skipped. Example: stored [A, B] and incoming [B', C] give
                        // [A, B', C].
                        for (int i = 0; i < slotConfigs.length(); i++) {
                            slotConfig = slotConfigs.optJSONObject(i);
                            if (slotConfig == null) {
                                continue;
                            }
                            final String slotKey = slotConfig.optString(KEY_SLOT_KEY);
                            if (StringUtil.isNotEmpty(slotKey)) {
                                exists = false;
                                JSONObject oldSlotConfig;
                                for (int m = 0; m < oldSlotConfigs.length(); m++) {
                                    oldSlotConfig = oldSlotConfigs.optJSONObject(m);
                                    if (oldSlotConfig == null) {
                                        continue;
                                    }
                                    // Only the first stored entry with this slot_key is replaced,
                                    // which fits how lookups use the first match.
                                    if (slotKey.equals(oldSlotConfig.optString(KEY_SLOT_KEY))) {
                                        allDirty = true;
                                        oldSlotConfigs.put(m, slotConfig);
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists) {
                                    allDirty = true;
                                    oldSlotConfigs.put(slotConfig);
                                }
                            }
                        }
                    }
                }
                JSONObject contextData = configJson.optJSONObject(KEY_CONTEXT_DATA);
                if (contextData != null) {
                    allDirty = true;
                    this.configJson.put(KEY_CONTEXT_DATA, contextData);
                }
                // optString falls back to 2.0 when the update has no api_ver, so this branch
                // writes a version and marks the config dirty unless api_ver is present but empty.
                String apiVersion = configJson.optString(KEY_API_VERSION, API_VERSION);
                if (StringUtil.isNotEmpty(apiVersion)) {
                    allDirty = true;
                    this.configJson.put(KEY_API_VERSION, apiVersion);
                }
                String dmpLabel = configJson.optString(KEY_DMP_LABEL);
                // An update without dmp_label reads as the empty string, so a stored label is
                // cleared when the update omits it.
                if (!getDmpLabel().equals(dmpLabel)) {
                    allDirty = true;
                    this.configJson.put(KEY_DMP_LABEL, dmpLabel);
                }

            } catch (JSONException e) {
                // A JSONException leaves whatever was merged before it in the tree, and the save
                // below still runs if allDirty was already set.
                e.printStackTrace();
            }
        }

        if (allDirty) {
            // The file gets the whole merged tree, and only slotId's fetch time is stamped; the
            // whole-config time is left as it was.
            saveConfigToFile();
            saveSlotUpdateTime(slotId); //单独记录广告位config拉取时间
        }
    }

    /**
     * 获取上下文信息
     */
    @NonNull
    @Override
    public synchronized String getContextData(@NonNull String key, @NonNull String defaultValue) {
        if (configJson == null) {
            return defaultValue;
        }
        // Reads only context_data; an absent or empty value gives the caller's default.
        JSONObject contextData = configJson.optJSONObject(KEY_CONTEXT_DATA);
        if (contextData == null) {
            return defaultValue;
        }
        String result = contextData.optString(key);
        if (!StringUtil.isEmpty(result)) {
            return result;
        }
        return defaultValue;
    }

    @Override
    public synchronized int getCategory() {
        if (configJson == null) {
            return -1;
        }
        JSONObject contextData = configJson.optJSONObject(KEY_CONTEXT_DATA);
        if (contextData == null) {
            return -1;
        }
        // -1 stands for no category: no config, no context_data, or no category field.
        return contextData.optInt(KEY_CATEGORY, -1);
    }

    /**
     * 获取DmpLabel
     */
    @Override
    public String getDmpLabel() {
        // Returns the empty string with no config or no dmp_label; updateSlotConfigs compares the
        // incoming label against this.
        if (configJson != null) {
            return configJson.optString(KEY_DMP_LABEL);
        }
        return "";
    }

    @Override
    public boolean isApiVersionTwo() {
        if (configJson != null) {
            // A config without api_ver counts as version 2.0; with no config at all this is false.
            return API_VERSION.equals(configJson.optString(KEY_API_VERSION, API_VERSION));
        }
        return false;
    }

    @Override
    public int getUnsetInt(String slotId, String key) {
        // These methods return fixed answers and do not consult the config.
        return -1;
    }

    @Override
    public int getUnsetIntById(int adnId) {
        return -1;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isDisabledFor(int adnId) {
        return false;
    }

    @Override
    public int resolveInt(int value) {
        return value;
    }


    /**
     * 是否使用旧版config拉取更新逻辑
     */
    @Override
    @Deprecated
    public boolean isLegacyEnabled() {
        return true;
    }

    @Override
    public boolean isCacheEnabled() {
        return true;
    }

    @Override
    public boolean isPersonalRecommendEnabled(String slotId) {
        // Enabled unless the slot or global value is set to something other than 1; when absent it
        // defaults to enabled.
        final int value = getSlotOrGlobalInt(slotId, "enable_personal_recommend", 1);
        return value == 1;
    }


    @Override
    public int getIntWithParams(@NonNull String slotId, @NonNull String key, Map<String, String> params, int defaultValue) {
        // The cache lookup uses only slotId and params; key is used just for the fallback to
        // sdk_configs and global_config.
        String value = CacheManager.getInstance().getCachedValue(slotId, params);

        //先尝试查询缓存
        if (StringUtil.isNotEmpty(value)) {
            return NumberParser.parseInt(value, defaultValue);
        }

        //缓存查询不到，查询正常配置
        value = getSlotOrGlobalValue(slotId, key);
        if (StringUtil.isNotEmpty(value)) {
            return NumberParser.parseInt(value, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public boolean hasSlotKey(String slotId) {
        // slot_key matches only when it equals slotId, so this is true exactly when a slot entry
        // with a non-empty slot_key equal to slotId exists.
        String value = getSlotStringValue(slotId, KEY_SLOT_KEY, "");
        return StringUtil.isNotEmpty(value);
    }

    @Override
    public String getExpIds(@NonNull String slotId) {
        return getSlotStringValue(slotId, KEY_EXP_IDS, "");
    }

    @Override
    public String getFlowId(@NonNull String slotId) {
        return getSlotStringValue(slotId, KEY_FLOW_ID, "");
    }

    @Override
    public JSONArray getAdShowTemplates(final String slotId) {
        // optString yields the text of the value whether it is stored as a string or as a nested
        // array, so both forms parse here; an unparsable value gives null.
        String jsonString = getSlotStringValue(slotId, KEY_AD_SHOW_TEMPLATES, null);
        if (StringUtil.isEmpty(jsonString)) {
            return null;
        }
        JSONArray result = null;
        try {
            result = new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean isRenderTypeOne(String slotId) {
        // An absent render_type counts as 0, so only an explicit 1 returns true.
        int renderType = getSlotIntValue(slotId, KEY_RENDER_TYPE, 0);
        return renderType == 1;
    }

    @Override
    public String getMediationServerIp(@NonNull String slotId) {
        return getSlotStringValue(slotId, KEY_MEDIATION_SERVER_IP, "");
    }

    @Override
    public String getApiVersion() {
        // "invalid" is returned only when no config is loaded; a loaded config without api_ver
        // reports 2.0.
        return configJson != null ? configJson.optString(KEY_API_VERSION, API_VERSION) : "invalid";
    }

    @Override
    public String getAdRepeatedStrategy(@NonNull String slotId) {
        return getSlotStringValue(slotId, KEY_AD_REPEATED_STRATEGY, "");
    }


    /**
     * 注册配置管理观察者
     *
     * @param observer 观察者
     */
    @Override
    public void registerObserver(@NonNull ConfigObserver observer) {
        // An observer is added once under each key it observes; registering it twice adds it
        // twice, and it is then called twice per change.
        String[] keys = observer.getObservedKeys();
        if (keys != null && keys.length > 0) {
            for (final String key : keys) {
                synchronized (observers) {
                    ArrayList<ConfigObserver> list = observers.get(key);
                    if (list == null) {
                        list = new ArrayList<>();
                        observers.put(key, list);
                    }
                    list.add(observer);
                }
            }
        }
    }

    /**
     * 注销配置管理观察者
     *
     * @param observer 观察者
     */
    @Override
    public void unregisterObserver(@NonNull ConfigObserver observer) {
        String[] keys = observer.getObservedKeys();
        if (keys != null && keys.length > 0) {
            for (final String key : keys) {
                synchronized (observers) {
                    ArrayList<ConfigObserver> list = observers.get(key);
                    if (list != null) {
                        // ArrayList.remove drops one occurrence, so an observer registered twice
                        // stays listed once; a key's list is removed when it empties, so the map
                        // holds no empty lists.
                        list.remove(observer);
                        if (list.isEmpty()) {
                            observers.remove(key);
                        }
                    } else {
                        DebugLogger.d("Noah-Debug", TAG, "unregister error, observe key not found = " + key);
                    }
                }
            }
        }
    }

    /**
     * 通知发生变化的配置变更观察者
     *
     * @param older 旧配置
     * @param newer 新配置
     */
    @WorkerThread
    private void notifyObservers(@Nullable final JSONObject older, @Nullable final JSONObject newer) {
        // newer is the incoming global_config; without it there is nothing to compare.
        if (newer == null) {
            return;
        }
        if (!observers.isEmpty()) {
            ThreadUtil.execute(0, new Runnable() {
                @Override
                public void run() {
                    // The comparison runs on the worker task under the observers lock, so register
                    // and unregister wait until the map has been walked.
                    synchronized (observers) {
                        final Iterator<Map.Entry<String, ArrayList<ConfigObserver>>> iterator = observers.entrySet().iterator();
                        String key;
                        Object oldValue;
                        Object newValue;
                        while (iterator.hasNext()) {
                            final Map.Entry<String, ArrayList<ConfigObserver>> entry = iterator.next();
                            key = entry.getKey();
                            try {
                                // JSONObject.get throws when the key is absent from the new
                                // object, which resets both values to null and skips that key. A
                                // key absent only from the old object reads as null there.
                                oldValue = older == null ? null : older.opt(key);
                                newValue = newer.get(key);
                            } catch (JSONException e) {
                                oldValue = null;
                                newValue = null;
                                e.printStackTrace();
                            }
                            // Only a present new value that differs from the old one triggers
                            // callbacks; equals compares by type as well, so an old number 5 and a
                            // new string "5" count as a change, and a key removed from
                            // global_config never notifies.
                            if (newValue != null && !newValue.equals(oldValue)) {
                                final ArrayList<ConfigObserver> list = entry.getValue();
                                if (list != null && !list.isEmpty()) {
                                    for (ConfigObserver observer : list) {
                                        // Callbacks run on the worker thread while the observers
                                        // lock is held.
                                        observer.onConfigChanged(key, newValue);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
