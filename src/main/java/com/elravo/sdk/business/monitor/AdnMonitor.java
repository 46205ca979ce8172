package com.elravo.sdk.business.monitor;

import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Counts the ads each network has delivered. */
public class AdnMonitor {
    private static final AdnMonitor INSTANCE = new AdnMonitor();
    private final Map<Integer, Integer> received = new HashMap<>();

    public static AdnMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void onAdReceive(AdEngine engine, AdnInfo adnInfo, List<AdnAdapter> adAdapters) {
        received.merge(adnInfo.getAdnId(), adAdapters.size(), Integer::sum);
    }
}
