package com.elravo.sdk.business.engine;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.adn.BaseAdnAdapter;
import com.elravo.sdk.business.bidding.ServerPriceFetcher;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.config.server.ConfigServer;
import com.elravo.sdk.service.NoahConfigModel;
import com.elravo.sdk.service.ServerConfigModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The mediation engine of the app: its context, its config store and the network adapters it can
 * create. Until the legacy config has been split into per-slot files (a flag file marks it done),
 * the legacy NoahConfigModel is used and the split runs in the background for the next start.
 */
public class AdEngine {

    /** Creates the adapter of one ad network for one request; registered per adn_name. */
    public interface AdnCreator {
        BaseAdnAdapter create(@NonNull AdnInfo adnInfo, @NonNull AdTask task);
    }

    private static Application application;
    @NonNull
    private final ConfigServer config;
    @NonNull
    private final String mediaKey;
    private final Map<String, AdnCreator> creators = new ConcurrentHashMap<>();
    @Nullable
    private volatile ServerPriceFetcher serverPriceFetcher;

    public AdEngine(@NonNull Context context, @NonNull String mediaKey) {
        application = (Application) context.getApplicationContext();
        this.mediaKey = mediaKey;
        if (ServerConfigModel.loadUseNewModelFlag(application)) {
            config = new ServerConfigModel(application, this);
        } else {
            config = new NoahConfigModel(application, this);
            ServerConfigModel.migrateLegacyConfig(application);
        }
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
}
