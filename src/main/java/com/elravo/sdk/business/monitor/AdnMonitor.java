package com.elravo.sdk.business.monitor;

import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdEngine;

import java.util.List;

/** Told of the ads each network has delivered; nothing reads them. */
public class AdnMonitor {
    private static final AdnMonitor INSTANCE = new AdnMonitor();

    public static AdnMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * The body is empty, so calling this costs nothing and keeps no reference to the engine or the
     * adapters.
     */
    public void onAdReceive(AdEngine engine, AdnInfo adnInfo, List<AdnAdapter> adAdapters) {
    }
}
