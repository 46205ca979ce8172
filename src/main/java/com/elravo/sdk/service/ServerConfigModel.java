/*
 * Keeps server-delivered ad configuration on disk and in memory. It is split into one shared file
 * holding API version, DMP label, context data and global config, plus one file per slot named by
 * its slot key. Slot files are read lazily into a cache, and lookups fall back from per-ADN config
 * to the slot's sdk_configs and then to global config. updateSlotConfigs merges a server response,
 * persists it, stamps the slot's update time for isSlotExpired and asynchronously notifies
 * observers of changed global keys. Static helpers migrate an older single-file layout and mark
 * completion with a flag file.
 */
package com.elravo.sdk.service;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.elravo.logger.NHLogger;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.cache.CacheManager;
import com.elravo.sdk.business.config.server.ConfigServer;
import com.elravo.sdk.business.config.server.ConfigServer.ConfigObserver;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.util.DebugLogger;
import com.elravo.sdk.util.NumberParser;
import com.elravo.sdk.util.StringUtil;
import com.elravo.sdk.util.ThreadUtil;
import com.elravo.sdk.util.FileUtil;
import shared.prefs.store.util.PrefsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新配置模型实现。
 * 配置按 slot 拆分为独立文件存储，按需加载到内存缓存。
 */
public class ServerConfigModel implements ConfigServer {

    private static final String LOG_TAG = "NoahConfigModelNew";

    /** API 版本默认值 */
    private static final String DEFAULT_API_VER = "2.0";

    /** 配置文件存储目录 */
    private static final String CONFIG_DIR = "noah_config_n";

    /** SharedPreferences 文件名 */
    private static final String SP_NAME = "sp_noah_config";

    /** 全局配置更新时间的 SP key */
    private static final String ALL_CONFIGS_UPDATE_TIME = "all_configs_update_time";

    /** 单个 slot 更新时间的 SP key 前缀 */
    private static final String SLOT_PREFIX = "slot_";

    /** 配置过期检查间隔（1 小时） */
    private static final long SLOT_CHECK_EXPIRE_INTERVAL = 1000 * 60 * 60;

    /** 三合一配置存储 key */
    public static final String THREE_IN_ONE = "three_in_one";

    /** 配置文件根目录 */
    public static final String ADS_DIR = "noah_ads";

    /**
     * Field names in the server JSON payload; the getters below look them up in the shared file, a
     * slot object, its sdk_configs or an adn_config entry.
     */
    public final static String ADNS = "adns";
    public final static String API_VER = "api_ver";
    public final static String DMP_LABEL = "dmp_label";
    public final static String CONTEXT_DATA = "context_data";
    public final static String GLOBAL_CONFIG = "global_config";
    public final static String SLOT_CONFIGS = "slot_configs";
    public final static String SLOT_KEY = "slot_key";
    public final static String ADN_CONFIG = "adn_config";
    public final static String SDK_CONFIGS = "sdk_configs";
    public final static String MEDIATIONS = "mediations";
    public final static String CATEGORY = "category";
    /**
     * 出价服务器的请求链接
     */
    public final static String FETCH_PRICE_URL = "fetch_price_url";
    public final static String REMOTE_CONFIG_S_URL = "remote_config_s_url";
    public final static String BIDDING_SERVER_URL = "bidding_server_url";
    public final static String AD_TYPE = "ad_type";
    public final static String EXP_IDS = "exp_ids";
    public final static String MEDIATION_SERVER_IP = "mediation_server_ip";
    public final static String AD_REPEATED_STRATEGY = "ad_repeated_strategy";
    public final static String FLOW_ID = "flow_id";
    private final static String AD_SHOW_TEMPLATES = "ad_show_templates";
    public final static String PLACEMENT_ID = "placement_id";
    /**
     * Same text as ADN_ID; lookups inside adn_config entries use ADN_ID.
     */
    public final static String ADN_ID_KEY = "adn_id";

    public final static String ADN_BID_TYPE = "adn_bid_type";

    public final static String PRICE = "price";
    private final static String RENDER_TYPE = "render_type";

    public final static String CONFIG_KEY = "config";

    /**
     * 配置更新地址，通路1
     */
    public final static String CONFIG_URL = "config_url";
    /**
     * 配置更新地址，通路2
     */
    public final static String CONFIG_URL_BK = "config_url_bk";

    /**
     * Expiry interval in milliseconds, read through sdk_configs and then global config by
     * isSlotExpired. It is one hour when absent, and zero or less turns expiry off.
     */
    public final static String EXPIRE = "expire";

    public final static String ADN_ID = "adn_id";

    /** 是否使用新配置模型 */
    private static boolean useNewModel;

    /** 应用 Context，用于文件路径和 SP */
    @NonNull
    private final Context appContext;

    /** 广告引擎引用 */
    @NonNull
    AdEngine adEngine;

    /** 观察者映射表，key 为配置字段名，value 为该 key 的观察者列表 */
    @NonNull
    private final HashMap<String, ArrayList<ConfigObserver>> observersByKey;

    /** slot 配置内存缓存 */
    @NonNull
    private final HashMap<String, JSONObject> slotConfigCache;

    /** API 版本号 */
    @Nullable
    private String apiVer;
    /** DMP 标签 */
    @Nullable
    private String dmpLabel;
    /** 上下文数据 */
    @Nullable
    private JSONObject contextData;
    /** 全局配置缓存 */
    @Nullable
    private JSONObject globalConfig;

    /**
     * 构造函数，加载三合一配置
     *
     * @param context   应用 Context
     * @param adEngine  广告引擎引用
     */
    public ServerConfigModel(@NonNull Context context, @NonNull AdEngine adEngine) {
        this.appContext = context;
        this.adEngine = adEngine;
        this.observersByKey = new HashMap<>();
        this.slotConfigCache = new HashMap<>();

        // Only the shared file is read here, on the calling thread; slot files are loaded on their
        // first lookup through getSlotConfig.
        loadThreeInOneConfig();
    }

    /**
     * 将 slot 配置写入独立文件
     */
    private synchronized void writeSlotConfig(String slotKey, JSONObject object) {
        // Null objects are skipped. The file name is the key itself, which is how THREE_IN_ONE
        // shares the directory with the slot files; new content overwrites any earlier file.
        if (object == null) {
            return;
        }
        File file = new File(getConfigDirPath(appContext), slotKey);
        String configStr = object.toString();
        if (StringUtil.isNotEmpty(configStr)) {
            // The directory may be missing on the first write or after clearAllConfigs deleted it,
            // so it is created on demand.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileUtil.writeFile(file, configStr, false);
        }
    }

    /**
     * 获取配置目录绝对路径
     */
    private String getConfigDirPath(Context context) {
        // Resolves to the app files directory plus noah_ads/noah_config_n, the same directory that
        // migrateLegacyConfig and writeConfigFile build by hand.
        return context.getFilesDir() + File.separator + ADS_DIR + File.separator + CONFIG_DIR;
    }

    /**
     * 从 specific slot 下的 sdk_configs 获得 value
     *
     * @param slotKey slot 标识
     * @param key     配置字段名
     * @return 对应的字符串值，找不到时返回 null
     */
    @Nullable
    private synchronized String getSdkConfigValue(@NonNull String slotKey, @NonNull String key) {
        // A missing slot or sdk_configs object yields null, and a missing key yields an empty
        // string from optString. Callers test with isNotEmpty, so both mean absent.
        if (StringUtil.isEmpty(slotKey) || StringUtil.isEmpty(key)) {
            return null;
        }
        JSONObject currentSlotConfig = getSlotConfig(slotKey);
        if (currentSlotConfig == null) {
            return null;
        }
        JSONObject sdkConfigs = currentSlotConfig.optJSONObject(SDK_CONFIGS);
        if (sdkConfigs == null) {
            return null;
        }
        return sdkConfigs.optString(key);
    }

    /**
     * 从 specific slot 下获得 value
     *
     * @param slotKey slot 标识
     * @param key     配置字段名
     * @return 对应的字符串值，找不到时返回 null
     */
    @Nullable
    private synchronized String getSlotValue(@NonNull String slotKey, @NonNull String key) {
        if (StringUtil.isEmpty(slotKey) || StringUtil.isEmpty(key)) {
            return null;
        }
        JSONObject currentSlotConfig = getSlotConfig(slotKey);
        if (currentSlotConfig == null) {
            return null;
        }
        return currentSlotConfig.optString(key);
    }

    /**
     * 从磁盘加载 slot 配置并写入内存缓存
     *
     * @return 加载到的 slot 配置 JSONObject，文件不存在时返回 null
     */
    @Nullable
    private synchronized JSONObject loadSlotConfig(String slotKey) {
        JSONObject j = null;
        try {
            // Empty content or malformed JSON returns null without caching anything, so the next
            // lookup reads the file again.
            String content = FileUtil.readFile(
                    getConfigDirPath(appContext) + File.separator + slotKey);
            if (StringUtil.isNotEmpty(content)) {
                j = new JSONObject(content);
                slotConfigCache.put(slotKey, j);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return j;
    }

    /**
     * 获取 slot 配置，优先从内存缓存获取，未命中时从磁盘加载
     *
     * @param slotKey slot 标识
     * @return slot 配置 JSONObject，获取失败返回 null
     */
    @Nullable
    private synchronized JSONObject getSlotConfig(String slotKey) {
        JSONObject cachedObj = slotConfigCache.get(slotKey);
        // A cached object is returned as is, so it stays in use for every later lookup until
        // updateSlotConfigs or clearAllConfigs replaces it.
        return cachedObj == null ? loadSlotConfig(slotKey) : cachedObj;
    }

    /**
     * 加载三合一配置文件，读取 api_ver、dmp_label、context_data、global_config
     */
    private synchronized void loadThreeInOneConfig() {
        try {
            String content = FileUtil.readFile(getConfigDirPath(appContext) + File.separator
                    + THREE_IN_ONE);
            // With no content the fields keep their current values. api_ver falls back to 2.0 when
            // the key is missing; a missing dmp_label becomes an empty string and missing objects
            // become null.
            if (StringUtil.isNotEmpty(content)) {
                JSONObject j = new JSONObject(content);
                apiVer = j.optString(API_VER, DEFAULT_API_VER);
                dmpLabel = j.optString(DMP_LABEL);
                contextData = j.optJSONObject(CONTEXT_DATA);
                globalConfig = j.optJSONObject(GLOBAL_CONFIG);
            }
        } catch (Throwable e) {
            // Any failure, including malformed JSON, is reported and leaves fields not yet
            // assigned as they were.
            NHLogger.sendException(e);
        }
    }

    /**
     * 从全局配置中查询 configKey 对应的值
     *
     * @param configKey 配置字段名
     * @return 对应的字符串值，找不到时返回 null
     */
    @Nullable
    private synchronized String getGlobalConfigValue(@NonNull String configKey) {
        // globalConfig is null until the shared file or an update supplies it, and again after
        // clearAllConfigs.
        if (globalConfig == null || StringUtil.isEmpty(configKey)) {
            return null;
        }
        return globalConfig.optString(configKey);
    }
    @Override
    public String getExpIds(@NonNull String slotKey) {
        return getStringValueFromSlot(slotKey, EXP_IDS, "");
    }

    @Override
    public String getFlowId(@NonNull String slotKey) {
        return getStringValueFromSlot(slotKey, FLOW_ID, "");
    }

    @Override
    public JSONArray getAdShowTemplates(String slotKey) {
        // The templates are read as a slot field holding JSON array text; an empty value or text
        // that does not parse returns null.
        String adShowTemplates = getStringValueFromSlot(slotKey, AD_SHOW_TEMPLATES, null);
        if (!StringUtil.isEmpty(adShowTemplates)) {
            try {
                return new JSONArray(adShowTemplates);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public boolean isRenderTypeOne(String slotKey) {
        // Only the value 1 counts; a missing or unparsable field falls back to 0 and gives false.
        int result = getIntValueFromSlot(slotKey, RENDER_TYPE, 0);
        return result == 1;
    }

    @Override
    public String getApiVer() {
        // Returns "invalid" while no version is loaded, for example after clearAllConfigs.
        return StringUtil.isNotEmpty(apiVer) ? apiVer : "invalid";
    }

    // =================================
    // ============ 基本 get ============
    // =================================


    /**
     * 根据 slot key 和 adn id 获取配置值
     *
     * @param slotKey slot 标识
     * @param key     配置字段名
     * @param adnId   ADN ID
     * @return 对应的字符串值，找不到时返回 null
     */
    @Nullable
    private synchronized String getAdnConfigValue(String slotKey, String key, int adnId) {
        // Scans adn_config for the first entry whose adn_id equals adnId. optInt reads a missing
        // adn_id as 0, so adnId 0 matches such entries. A matching entry without a config object
        // ends the search with null rather than trying later entries.
        if (StringUtil.isEmpty(slotKey) || StringUtil.isEmpty(key)) {
            return null;
        }
        JSONObject currentSlotConfig = getSlotConfig(slotKey);
        if (currentSlotConfig == null) {
            return null;
        }
        JSONArray adnConfigArr = currentSlotConfig.optJSONArray(ADN_CONFIG);
        if (adnConfigArr == null || adnConfigArr.length() <= 0) {
            return null;
        }
        for (int i = 0; i < adnConfigArr.length(); i++) {
            JSONObject j = adnConfigArr.optJSONObject(i);
            if (j != null && j.optInt(ADN_ID) == adnId) {
                JSONObject config = j.optJSONObject(CONFIG_KEY);
                if (config == null) {
                    return null;
                }
                return config.optString(key);
            }
        }
        return null;
    }

    /**
     * 优先从 sdk_configs 获取，获取不到再查找 global
     *
     * @param slotKey  slot 标识
     * @param configId config key
     * @return 配置值，找不到时返回 null
     */
    @Nullable
    private String getSlotOrGlobalValue(@NonNull String slotKey, @NonNull String configId) {
        // Example: sdk_configs {"x":"5"} with global {"x":"9"} gives "5". If the slot lacks x or
        // holds an empty string, "9" is returned.
        String slotValue = getSdkConfigValue(slotKey, configId);
        if (StringUtil.isNotEmpty(slotValue)) {
            return slotValue;
        }
        String globalValue = getGlobalConfigValue(configId);
        if (StringUtil.isNotEmpty(globalValue)) {
            return globalValue;
        }
        return null;
    }

    @Override
    public String getFetchPriceUrl() {
        return getGlobalStringOr(FETCH_PRICE_URL, "http://bidding.adsvc.example/sdkserver/price_request");
    }

    @Override
    public String getBiddingServerUrl() {
        return getGlobalStringOr(BIDDING_SERVER_URL, "http://adn.adsvc.example/adns/noah/bidding_server/enquiry_price");
    }

    @Override
    public boolean isPersonalRecommendEnabled(String slotKey) {
        // enable_personal_recommend defaults to 1, so recommendation stays on unless the slot or
        // global config sets a different number.
        return getIntValue(slotKey, "enable_personal_recommend", 1) == 1;
    }

    @Override
    public long getGlobalLong(@NonNull String key, long defaultValue) {
        String s = getGlobalConfigValue(key);
        if (StringUtil.isNotEmpty(s)) {
            // The default is passed to NumberParser too, so text that does not parse falls back to
            // it.
            return NumberParser.parseLong(s, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public boolean isApiVer2() {
        // Reads the raw field, so it is false before any config is loaded, where getApiVer would
        // report "invalid".
        return "2.0".equals(apiVer);
    }

    @Override
    public synchronized int getCategory() {
        // -1 when there is no context data or it has no category.
        if (contextData == null) {
            return -1;
        }
        return contextData.optInt(CATEGORY, -1);
    }

    @Override
    public int getGlobalInt(@NonNull String key, int defaultValue) {
        String s = getGlobalConfigValue(key);
        if (StringUtil.isNotEmpty(s)) {
            return NumberParser.parseInt(s, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public int getAdType(@NonNull String slotKey) {
        return getIntValueFromSlot(slotKey, AD_TYPE, -1);
    }

    @Override
    public String getRepeatedStrategy(@NonNull String slotKey) {
        return getStringValueFromSlot(slotKey, AD_REPEATED_STRATEGY, "");
    }


    @Override
    public String getRemoteConfigUrl() {
        return getGlobalStringOr(REMOTE_CONFIG_S_URL, "https://partner.portal.example/realtime_config");
    }

    @Override
    public String getDmpLabel() {
        return StringUtil.isNotEmpty(dmpLabel) ? dmpLabel : "";
    }

    @Override
    public String getMediationServerIp(@NonNull String slotKey) {
        return getStringValueFromSlot(slotKey, MEDIATION_SERVER_IP, "");
    }


    /**
     * 获取新模型启用标记文件路径
     */
    private static String getNewModelFlagPath(Context context) {
        // Only the existence of this file matters; migrateLegacyConfig writes it and
        // loadUseNewModelFlag checks it.
        return context.getFilesDir() + File.separator + ADS_DIR + File.separator + "._n_f_lag";
    }

    // =================================
    // ============= getLong ===========
    // =================================
    @Override
    public long getLongValue(@NonNull String slotKey, @NonNull String configId, long defaultValue) {
        // Same lookup order as getSlotOrGlobalValue: slot sdk_configs first, then global config.
        String s = getSlotOrGlobalValue(slotKey, configId);
        if (StringUtil.isNotEmpty(s)) {
            return NumberParser.parseLong(s, defaultValue);
        }
        return defaultValue;
    }

    @Override
    @NonNull
    public String getGlobalStringOr(@NonNull String key, @NonNull String defaultValue) {
        String v = getGlobalConfigValue(key);
        return StringUtil.isNotEmpty(v) ? v : defaultValue;
    }

    /**
     * 更新 slot 的修改时间
     */
    private void markSlotUpdated(@NonNull String slotKey) {
        // Stores the current time under "slot_" plus the slot key. apply writes in the background,
        // and isSlotExpired reads this value.
        SharedPreferences.Editor editor = PrefsHelper.getSharedPreferences(appContext, SP_NAME).edit();
        editor.putLong(SLOT_PREFIX + slotKey, System.currentTimeMillis());
        editor.apply();
    }

    @Override
    public long getLongValueFromSlot(@NonNull String slotKey, @NonNull String key, long defaultValue) {
        // Reads a top-level field of the slot object rather than sdk_configs, with no global
        // fallback.
        String s = getSlotValue(slotKey, key);
        if (StringUtil.isNotEmpty(s)) {
            return NumberParser.parseLong(s, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public long getAdnLong(@NonNull String slotKey, int adnId, @NonNull String key, long defaultValue) {
        // Lookup order is the ADN entry's config, then sdk_configs, then global config.
        String s = getAdnOrSlotValue(slotKey, adnId, key);
        if (StringUtil.isNotEmpty(s)) {
            return NumberParser.parseLong(s, defaultValue);
        }
        return defaultValue;
    }

    // =================================
    // ========== getInt ===============
    // =================================
    @Override
    public int getIntValueFromSlot(@NonNull String slotKey, @NonNull String key, int defaultValue) {
        String s = getSlotValue(slotKey, key);
        if (StringUtil.isNotEmpty(s)) {
            return NumberParser.parseInt(s, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public int getIntValue(@NonNull String slotKey, @NonNull String configId, int defaultValue) {
        String s = getSlotOrGlobalValue(slotKey, configId);
        if (StringUtil.isNotEmpty(s)) {
            return NumberParser.parseInt(s, defaultValue);
        }
        return defaultValue;
    }

    // =================================
    // ========== getString ===============
    // =================================
    @Override
    @NonNull
    public synchronized String getContextValue(@NonNull String key, @NonNull String defaultValue) {
        if (contextData == null) {
            return defaultValue;
        }
        // A missing key and an empty value both yield the default.
        String s = contextData.optString(key);
        return StringUtil.isEmpty(s) ? defaultValue : s;
    }

    @Override
    @NonNull
    public String getStringValueFromSlot(@NonNull String slotKey, @NonNull String key, @NonNull String defaultValue) {
        String s = getSlotValue(slotKey, key);
        if (StringUtil.isNotEmpty(s)) {
            return s;
        }
        return defaultValue;
    }


    @Override
    public float getFloatValue(@NonNull String slotKey, @NonNull String configKey, float defaultValue) {
        String s = getSlotOrGlobalValue(slotKey, configKey);
        if (StringUtil.isNotEmpty(s)) {
            return NumberParser.parseFloat(s, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public boolean isSlotExpired(@NonNull String slotKey) {
        // isAvailable returns true in this class, so this guard does not end the check here.
        if (!isAvailable()) {
            return false;
        }
        // Example: an interval of 3,600,000 ms and a slot stamped two hours ago gives 7,200,000 >
        // 3,600,000, so the slot is expired. A slot never stamped reads -1 and counts as expired.
        // An interval of zero or less means never expired.
        long expireInterval = getLongValue(slotKey, EXPIRE, SLOT_CHECK_EXPIRE_INTERVAL);
        if (expireInterval <= 0) {
            return false;
        }
        SharedPreferences sharedPreferences = PrefsHelper.getSharedPreferences(appContext, SP_NAME);
        long updateTime = sharedPreferences.getLong(SLOT_PREFIX + slotKey, -1);
        if (updateTime <= 0) {
            return true;
        }
        return System.currentTimeMillis() - updateTime > expireInterval;
    }

    @Override
    public int getAdnInt(@NonNull String slotKey, int adnId, @NonNull String key, int defaultValue) {
        String s = getAdnOrSlotValue(slotKey, adnId, key);
        if (StringUtil.isNotEmpty(s)) {
            return NumberParser.parseInt(s, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public boolean hasSlotKey(String spaceId) {
        // True when the slot stored under spaceId has a non-empty slot_key field; a slot with no
        // file gives false.
        String slotKey = getStringValueFromSlot(spaceId, SLOT_KEY, "");
        return StringUtil.isNotEmpty(slotKey);
    }

    @Override
    @NonNull
    public String getStringValue(@NonNull String slotKey, @NonNull String configId, @NonNull String defaultValue) {
        String s = getSlotOrGlobalValue(slotKey, configId);
        if (StringUtil.isNotEmpty(s)) {
            return s;
        }
        return defaultValue;
    }

    @Override
    public void unregisterObserver(@NonNull ConfigObserver observer) {
        // Removes one registration per observed key and drops lists that become empty, so
        // notifyObservers can skip scheduling when nothing is registered. Keys that were never
        // registered are only logged.
        String[] keys = observer.getObserveKeys();
        if (keys == null || keys.length <= 0) {
            return;
        }
        for (String key : keys) {
            synchronized (observersByKey) {
                ArrayList<ConfigObserver> observes = observersByKey.get(key);
                if (observes != null) {
                    observes.remove(observer);
                    if (observes.isEmpty()) {
                        observersByKey.remove(key);
                    }
                } else {
                    DebugLogger.d("Noah-Debug", LOG_TAG, "unregister error, observe key not found = " + key);
                }
            }
        }
    }

    @Override
    @NonNull
    public String getAdnString(@NonNull String slotKey, int adnId, @NonNull String key, @NonNull String defaultValue) {
        String s = getAdnOrSlotValue(slotKey, adnId, key);
        if (StringUtil.isNotEmpty(s)) {
            return s;
        }
        return defaultValue;
    }

    @Override
    public double getDoubleValue(@NonNull String slotKey, @NonNull String configId, double defaultValue) {
        // Unlike getLongValue, getIntValue and getFloatValue, this reads the slot's top-level
        // field rather than sdk_configs, and has no global fallback.
        String s = getSlotValue(slotKey, configId);
        if (StringUtil.isNotEmpty(s)) {
            return NumberParser.parseDouble(s, defaultValue);
        }
        return defaultValue;
    }

    /**
     * 优先从 adn_config 获取，获取不到再查找 sdk_configs 和 global
     *
     * @param slotKey slot 标识
     * @param adnId   ADN ID
     * @param key     配置字段名
     * @return 配置值，找不到时返回 null
     */
    @Nullable
    private String getAdnOrSlotValue(@NonNull String slotKey, int adnId, @NonNull String key) {
        String value = getAdnConfigValue(slotKey, key, adnId);
        if (StringUtil.isNotEmpty(value)) {
            return value;
        }
        return getSlotOrGlobalValue(slotKey, key);
    }

    /**
     * 迁移旧配置数据到新模型
     * 在后台线程将旧统一配置文件拆分为 three_in_one + 各 slot 独立文件
     */
    public static void migrateLegacyConfig(final Context context) {
        // Runs on a background thread, so callers return before any file is written. When there is
        // no old file, the flag is still written, and later checks by loadUseNewModelFlag report
        // the new model.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                RunLog.i(LOG_TAG, "start migrate");
                String dir = context.getFilesDir() + File.separator + ServerConfigModel.ADS_DIR;
                String content = FileUtil.readFile(dir + File.separator + "noah_config");
                if (StringUtil.isEmpty(content)) {
                    RunLog.i(LOG_TAG, "old config is empty");
                    FileUtil.writeFileByPath(getNewModelFlagPath(context), "1", false);
                    return;
                }
                try {
                    JSONObject oldConfigObj = new JSONObject(content);
                    // 提取三合一配置 (three_in_one)
                    JSONObject threeInOneConfig = new JSONObject();
                    JSONObject globalConfig = oldConfigObj.optJSONObject(ServerConfigModel.GLOBAL_CONFIG);
                    if (globalConfig != null) {
                        threeInOneConfig.put(ServerConfigModel.GLOBAL_CONFIG, globalConfig);
                    }
                    JSONObject contextData = oldConfigObj.optJSONObject(ServerConfigModel.CONTEXT_DATA);
                    if (contextData != null) {
                        threeInOneConfig.put(ServerConfigModel.CONTEXT_DATA, contextData);
                    }
                    // The shared file gets api_ver 2.0 when the old config lacks it; an empty
                    // dmp_label is left out.
                    String apiVer = oldConfigObj.optString(ServerConfigModel.API_VER, DEFAULT_API_VER);
                    if (StringUtil.isNotEmpty(apiVer)) {
                        threeInOneConfig.put(ServerConfigModel.API_VER, apiVer);
                    }
                    String dmpLabel = oldConfigObj.optString(ServerConfigModel.DMP_LABEL);
                    if (StringUtil.isNotEmpty(dmpLabel)) {
                        threeInOneConfig.put(ServerConfigModel.DMP_LABEL, dmpLabel);
                    }
                    writeConfigFile(context, THREE_IN_ONE, threeInOneConfig.toString());
                    // 解析 slot
                    JSONArray slotArr = oldConfigObj.optJSONArray(ServerConfigModel.SLOT_CONFIGS);
                    if (slotArr != null) {
                        for (int i = 0; i < slotArr.length(); i++) {
                            JSONObject slotObj = slotArr.optJSONObject(i);
                            if (slotObj != null) {
                                String slotKey = slotObj.optString(ServerConfigModel.SLOT_KEY);
                                // Each slot object is written whole to a file named by its
                                // slot_key, matching the path getSlotConfig later reads.
                                writeConfigFile(context, slotKey, slotObj.toString());
                            }
                        }
                    }
                    // 完成
                    FileUtil.writeFileByPath(getNewModelFlagPath(context), "1", false);
                    RunLog.i(LOG_TAG, "migrate ok!");
                } catch (Throwable e) {
                    NHLogger.sendException(e);
                }
            }
        });
    }

    @Override
    public int getIntWithParams(@NonNull String slotKey, @NonNull String configId, Map<String, String> params, int defaultValue) {
        //优先查看缓存广告里面的配置信息
        String cachedValue = CacheManager.getInstance().getCachedConfigValue(slotKey, params);
        if (StringUtil.isNotEmpty(cachedValue)) {
            return NumberParser.parseInt(cachedValue, defaultValue);
        }
        //如果缓存广告里面获取不到，那就从配置里面去获取
        String s = getSlotOrGlobalValue(slotKey, configId);
        if (StringUtil.isNotEmpty(s)) {
            return NumberParser.parseInt(s, defaultValue);
        }
        return defaultValue;
    }

    /**
     * 写配置文件
     */
    private static void writeConfigFile(Context context, String slotKey, String content) {
        // Static counterpart of writeSlotConfig that takes ready text and needs no instance; empty
        // content writes nothing.
        if (content == null) {
            return;
        }
        String dirPath = context.getFilesDir() + File.separator + ADS_DIR
                + File.separator + CONFIG_DIR;
        File file = new File(dirPath, slotKey);
        if (StringUtil.isNotEmpty(content)) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileUtil.writeFile(file, content, false);
        }
    }

    @Override
    public synchronized void clearAllConfigs() {
        RunLog.d(LOG_TAG, "clear configs.");
        // After this, getApiVer reports "invalid" and isApiVer2 returns false until an update
        // arrives.
        apiVer = null;
        dmpLabel = null;
        contextData = null;
        globalConfig = null;
        slotConfigCache.clear();
        // Memory is cleared before the directory is deleted, so no cached slot survives without
        // its file. Slot update times are cleared too, so every slot counts as expired.
        FileUtil.deleteFile(new File(getConfigDirPath(appContext)));
        PrefsHelper.getSharedPreferences(appContext, SP_NAME).edit().clear().apply();
    }

    @Override
    public synchronized void updateSlotConfigs(@NonNull String slotKey, @NonNull JSONObject config) {
        RunLog.d(LOG_TAG, "update configs by slot " + slotKey);
        // 处理 global_config
        JSONObject globalConfigNew = config.optJSONObject(GLOBAL_CONFIG);
        // Called before globalConfig is replaced below, so the previous object is compared with
        // the new one. The comparison runs later on another thread using these two references.
        notifyObservers(globalConfig, globalConfigNew);
        // 处理 context_data
        JSONObject contextDataNew = config.optJSONObject(CONTEXT_DATA);
        // Context data and global config are replaced only when present in the response; a
        // response without them keeps the old ones.
        if (contextDataNew != null) {
            contextData = contextDataNew;
        }
        // api_ver
        String apiVerNew = config.optString(API_VER, DEFAULT_API_VER);
        if (StringUtil.isNotEmpty(apiVerNew)) {
            apiVer = apiVerNew;
        }
        // dmp_label
        dmpLabel = config.optString(DMP_LABEL);
        if (globalConfigNew != null) {
            globalConfig = globalConfigNew;
        }
        // 持久化三合一配置
        try {
            JSONObject threeInOneConfigNew = new JSONObject();
            // With org.json, put with a null value removes the key, so a null context or global
            // config is left out of the file.
            threeInOneConfigNew.put(API_VER, apiVer);
            threeInOneConfigNew.put(DMP_LABEL, dmpLabel);
            threeInOneConfigNew.put(CONTEXT_DATA, contextData);
            threeInOneConfigNew.put(GLOBAL_CONFIG, globalConfig);
            writeSlotConfig(THREE_IN_ONE, threeInOneConfigNew);
        } catch (Throwable e) {
            NHLogger.sendException(e);
        }
        // 解析 slot_configs
        JSONArray slotConfigs = config.optJSONArray(SLOT_CONFIGS);
        if (slotConfigs != null) {
            for (int i = 0; i < slotConfigs.length(); i++) {
                JSONObject slotConfig = slotConfigs.optJSONObject(i);
                if (slotConfig == null) {
                    continue;
                }
                String slotKeyInObj = slotConfig.optString(SLOT_KEY);
                // Only the entry whose slot_key equals the requested slot is cached and written;
                // entries for other slots are ignored.
                if (slotKey.equals(slotKeyInObj)) {
                    slotConfigCache.put(slotKey, slotConfig);
                    writeSlotConfig(slotKey, slotConfig);
                }
            }
        }
        // The update time is stamped even when the response held no entry for this slot, which
        // restarts its expiry interval.
        markSlotUpdated(slotKey);
    }

    @Nullable
    @Override
    public synchronized JSONArray getMediations(@NonNull String slotKey) {
        if (StringUtil.isEmpty(slotKey)) {
            return null;
        }
        // May read the slot file from disk on a cache miss.
        JSONObject currentSlot = getSlotConfig(slotKey);
        if (currentSlot == null) {
            return null;
        }
        return currentSlot.optJSONArray(MEDIATIONS);
    }


    @Override
    public String getConfigUrl(boolean isChannelB) {
        // Channel B reads the backup key; both keys fall back to the same default address.
        return isChannelB
                ? getGlobalStringOr(CONFIG_URL_BK, "https://partner.portal.example/mediations")
                : getGlobalStringOr(CONFIG_URL, "https://partner.portal.example/mediations");
    }

    @Override
    public void registerObserver(@NonNull ConfigObserver observer) {

        // Adds the observer to the list of each of its keys. The lists allow duplicates, so an
        // observer registered twice is notified twice per change.
        String[] keys = observer.getObserveKeys();
        if (keys == null || keys.length <= 0) {
            return;
        }

        for (String key : keys) {
            synchronized (observersByKey) {
                ArrayList<ConfigObserver> observersOfKey = observersByKey.get(key);
                if (observersOfKey == null) {
                    observersOfKey = new ArrayList<>();
                    observersByKey.put(key, observersOfKey);
                }
                observersOfKey.add(observer);
            }
        }
    }

    /**
     * 通知注册了该 key 的观察者有配置变化。
     * 遍历 observersByKey，对每个 key，将 oldJson 和 newJson 中该 key 对应的值进行比较，
     * 如果新值不为 null 且与旧值不同，则通知所有注册了该 key 的观察者。
     *
     * @param oldJson 旧的全局配置 JSONObject
     * @param newJson 新的全局配置 JSONObject
     */
    @WorkerThread
    private void notifyObservers(@Nullable final JSONObject oldJson, @Nullable final JSONObject newJson) {
        // A response without global config notifies no one. With no observers registered, no
        // background task is scheduled.
        if (newJson == null) {
            return;
        }

        if (observersByKey.isEmpty()) {
            return;
        }

        // 异步比较新旧值并通知观察者
        ThreadUtil.executeWithType(0, new Runnable() {
            @Override
            public void run() {
                synchronized (observersByKey) {
                    // Observers are called on the background thread while the map's lock is held.
                    // onConfigChanged must therefore not register or unregister observers, since
                    // that would change the map during this iteration.
                    for (Map.Entry<String, ArrayList<ConfigObserver>> entry : observersByKey.entrySet()) {

                        String key = entry.getKey();

                        Object oldValue = null;
                        Object newValue = null;
                        try {
                            // JSONObject.get throws when the key is missing, so a key absent from
                            // the new config is skipped; a key absent only from the old config
                            // reads as null there and its first value is notified.
                            oldValue = oldJson == null ? null : oldJson.opt(key);
                            newValue = newJson.get(key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }

                        // Values compare with equals: strings and numbers by value, JSONObject and
                        // JSONArray by identity, so a nested object from a new response counts as
                        // changed. Example: old {"a":1} and new {"a":2,"b":3}, with observers on
                        // a, b and c, notifies a with 2 and b with 3, and skips c.
                        if (newValue == null || newValue.equals(oldValue)) {
                            continue;
                        }

                        ArrayList<ConfigObserver> observers = entry.getValue();
                        if (observers != null && !observers.isEmpty()) {
                            for (ConfigObserver observer : observers) {
                                observer.onConfigChanged(key, newValue);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 从文件中加载标记，决定是否使用新模型
     */
    public static boolean loadUseNewModelFlag(Context context) {
        // Keeps the result in a static field as well as returning it.
        useNewModel = FileUtil.isFileExists(getNewModelFlagPath(context));
        RunLog.i(LOG_TAG, "should use new config model: " + useNewModel);
        return useNewModel;
    }

    @Override
    public int passThroughInt(int value) {
        // Returns its argument unchanged.
        return value;
    }

    @Override
    public int getDefaultInt(String slotKey, String key) {
        // Returns -1 for any slot and key in this class.
        return -1;
    }

    @Override
    public int getDefaultIntForCode(int code) {
        return -1;
    }

    @Override
    public boolean isAvailable() {
        // From here on the checks return fixed values and do not consult the stored configuration.
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isDisabledCode(int code) {
        return false;
    }

    @Nullable
    @Override
    public JSONObject getSubConfigJson() {
        return null;
    }

    @Override
    @Deprecated
    public boolean isLegacyEnabled() {
        return true;
    }
}
