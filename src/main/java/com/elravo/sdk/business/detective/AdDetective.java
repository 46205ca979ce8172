package com.elravo.sdk.business.detective;

import java.util.HashMap;
import java.util.Map;

/** Counts the reported ad actions per network and type. */
public class AdDetective {
    private static final AdDetective INSTANCE = new AdDetective();
    private final Map<String, Integer> counts = new HashMap<>();

    public static AdDetective getInstance() {
        return INSTANCE;
    }

    public synchronized void report(DetectiveExtraInfo info) {
        counts.merge(info.adnInfo.getAdnId() + ":" + info.type, 1, Integer::sum);
    }
}
