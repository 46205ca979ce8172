package com.elravo.sdk.business.engine;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.BaseAdnAdapter;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.adn.ssp.SspAdnAdapter;
import com.elravo.sdk.business.bidding.ServerPriceCallback;
import com.elravo.sdk.business.bidding.ServerPriceFetcher;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.config.server.ConfigServer;
import com.elravo.sdk.service.NoahConfigModel;
import com.elravo.sdk.service.ServerConfigModel;
import com.elravo.sdk.util.ThreadUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The mediation engine of the app: its context, its config store and the network adapters it can
 * create. While a legacy config has not been split into per-slot files (a flag file marks it done),
 * the legacy NoahConfigModel is used and the split runs in the background for the next start.
 */
public class AdEngine {

    /** Creates the adapter of one ad network for one request; registered per adn_name. */
    public interface AdnCreator {
        BaseAdnAdapter create(@NonNull AdnInfo adnInfo, @NonNull AdTask task);
    }

    private static final String TAG = "Noah-Engine";
    private static Application application;
    @NonNull
    private final ConfigServer config;
    @NonNull
    private final String mediaKey;
    private final Map<String, AdnCreator> creators = new ConcurrentHashMap<>();
    @Nullable
    private volatile ServerPriceFetcher serverPriceFetcher;
    @Nullable
    private volatile String configUrl;

    public AdEngine(@NonNull Context context, @NonNull String mediaKey) {
        // Each new engine replaces the static application that getContext returns. The context
        // must belong to an Application, or the cast throws.
        application = (Application) context.getApplicationContext();
        this.mediaKey = mediaKey;
        // With no legacy config there is nothing to split: the engine starts on the new model.
        File legacy = new File(application.getFilesDir() + File.separator + NoahConfigModel.DIR_NAME, NoahConfigModel.FILE_NAME);
        if (ServerConfigModel.loadUseNewModelFlag(application) || !legacy.isFile()) {
            config = new ServerConfigModel(application, this);
        } else {
            config = new NoahConfigModel(application, this);
            // The split only takes effect on the next start; this engine keeps NoahConfigModel for
            // its whole life.
            ServerConfigModel.migrateLegacyConfig(application);
        }
    }

    /**
     * The app's engine: slot configs from the mediation config server at configUrl (a setting),
     * network prices from the config's fetch_price_url, and the SSP network's adapter.
     */
    public static AdEngine create(@NonNull Context context, @NonNull String mediaKey, @NonNull String configUrl) {
        AdEngine engine = new AdEngine(context, mediaKey);
        // An engine built with the plain constructor has no configUrl, so updateSlotConfig never
        // fetches and runs done at once.
        engine.configUrl = configUrl;
        engine.setServerPriceFetcher(engine::fetchServerPrice);
        // SSP is the only network that create registers; any other network needs registerAdn.
        engine.registerAdn(SspAdnAdapter.ADN_NAME, SspAdnAdapter::new);
        return engine;
    }

    public static Context getContext() {
        return application;
    }

    public static Application getApplication() {
        return application;
    }

    @NonNull
    public ConfigServer getConfig() {
        return config;
    }

    @NonNull
    public String getMediaKey() {
        return mediaKey;
    }

    /**
     * A second creator registered for the same adn_name replaces the first one.
     */
    public void registerAdn(@NonNull String adnName, @NonNull AdnCreator creator) {
        creators.put(adnName, creator);
    }

    /** The adapter for the network the config names, or null when none is registered for it. */
    @Nullable
    BaseAdnAdapter createAdn(@NonNull AdnInfo adnInfo, @NonNull AdTask task) {
        AdnCreator creator = creators.get(adnInfo.getAdnName());
        return creator == null ? null : creator.create(adnInfo, task);
    }

    public void setServerPriceFetcher(@Nullable ServerPriceFetcher serverPriceFetcher) {
        this.serverPriceFetcher = serverPriceFetcher;
    }

    @Nullable
    public ServerPriceFetcher getServerPriceFetcher() {
        return serverPriceFetcher;
    }

    /** Runs done on the main thread once the slot's config is fresh, fetching it again when it has expired. */
    public void updateSlotConfig(@NonNull String slotKey, @NonNull Runnable done) {
        // With no configUrl or a fresh slot, done runs at once on the calling thread instead of
        // being posted.
        if (configUrl == null || !config.isSlotExpired(slotKey)) {
            done.run();
            return;
        }
        ThreadUtil.execute(() -> {
            try {
                config.updateSlotConfigs(slotKey, new JSONObject(get(configUrl + "?media_key=" + encode(mediaKey) + "&slot_key=" + encode(slotKey))));
            } catch (IOException | JSONException e) {
                RunLog.i(TAG, "config of " + slotKey + " not fetched: " + e);
            }
            // Done is posted even after a failed fetch or a bad body, so the task then loads with
            // the old slot config.
            ThreadUtil.post(2, done);
        });
    }

    private void fetchServerPrice(AdnInfo adnInfo, ServerPriceCallback callback) {
        ThreadUtil.execute(() -> {
            // The price stays -1 when the request or the parsing fails, or when the body has no
            // "price".
            double price = -1;
            try {
                price = new JSONObject(get(config.getFetchPriceUrl() + "?slot_key=" + encode(adnInfo.getSlotKey())
                        + "&adn_id=" + adnInfo.getAdnId() + "&placement_id=" + encode(adnInfo.getPlacementId()))).optDouble("price", -1);
            } catch (IOException | JSONException e) {
                RunLog.i(TAG, "price of " + adnInfo.getAdnName() + " not fetched: " + e);
            }
            // Only a price above zero counts as success; 0 or a negative value is reported as
            // failure.
            if (price > 0) {
                callback.onSuccess(new PriceInfo(price));
            } else {
                callback.onFailure();
            }
        });
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The connect and read timeouts are each 5000 ms.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes the whole body a single token. An empty body gives "", which
            // JSONObject rejects with a JSONException that the callers catch.
            Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return body.hasNext() ? body.next() : "";
        } finally {
            connection.disconnect();
        }
    }
}
