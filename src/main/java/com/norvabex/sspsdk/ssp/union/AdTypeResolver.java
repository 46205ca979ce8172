package com.norvabex.sspsdk.ssp.union;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The union (closed network) ad type to ask for (1 native, 4 reward video, 6 template, ...): the
 * type the ad server gave the ad's code id ("adnAdType"), else that of the slot's code id, else 1.
 */
public final class AdTypeResolver {
    private static final int TYPE_NATIVE = 1;
    private static final AdTypeResolver INSTANCE = new AdTypeResolver();
    /**
     * A ConcurrentHashMap takes no null keys, so setAdType with a null codeId throws.
     */
    private final Map<String, Integer> types = new ConcurrentHashMap<>();

    private AdTypeResolver() {
    }

    public static AdTypeResolver instance() {
        return INSTANCE;
    }

    /**
     * Returns the same instance as instance().
     */
    public static AdTypeResolver getInstance() {
        return INSTANCE;
    }

    public void setAdType(String codeId, int adType) {
        types.put(codeId, adType);
    }

    /**
     * The ad's code id wins over the slot's. A null id is skipped, and an unknown id falls through
     * to the next choice.
     */
    public int resolve(String slotCodeId, String adCodeId) {
        Integer type = adCodeId != null ? types.get(adCodeId) : null;
        if (type == null && slotCodeId != null) {
            type = types.get(slotCodeId);
        }
        return type != null ? type : TYPE_NATIVE;
    }

    public int getAdType(String slotCodeId, String adCodeId) {
        return resolve(slotCodeId, adCodeId);
    }
}
