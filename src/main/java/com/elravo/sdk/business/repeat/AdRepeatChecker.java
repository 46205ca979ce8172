package com.elravo.sdk.business.repeat;

import androidx.annotation.Nullable;

import com.elravo.sdk.business.adn.adapter.AdnAdapter;

import java.util.HashMap;
import java.util.Map;

/** Counts how often each ad (by placement and asset) has been shown. */
public class AdRepeatChecker {
    private static final AdRepeatChecker INSTANCE = new AdRepeatChecker();
    private final Map<String, Integer> shows = new HashMap<>();

    public static AdRepeatChecker getInstance() {
        return INSTANCE;
    }

    public synchronized void recordShow(@Nullable AdnAdapter adAdapter) {
        if (adAdapter != null) {
            shows.merge(adAdapter.getAdProduct().getPlacementId() + ":" + adAdapter.getAdProduct().getAssetId(), 1, Integer::sum);
        }
    }
}
