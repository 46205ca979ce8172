package com.elravo.api;

import com.elravo.sdk.business.engine.AdTask;

/** Hook for the ad events per slot (1 send, 2 receive, 3 show, 4 click); nothing reads them. */
public class SdkTestPlug {
    private static final SdkTestPlug INSTANCE = new SdkTestPlug();

    public static SdkTestPlug getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps no state and does no work, so it is harmless to call from anywhere.
     */
    public void addAdEvent(AdTask task, int event) {
    }
}
