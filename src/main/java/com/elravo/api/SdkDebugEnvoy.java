/*
 * One shared debug hook; reporting a shown ad only writes an info log line.
 */
package com.elravo.api;

import com.elravo.logger.util.RunLog;

public class SdkDebugEnvoy {
    private static final SdkDebugEnvoy INSTANCE = new SdkDebugEnvoy();

    public static SdkDebugEnvoy getInstance() {
        return INSTANCE;
    }

    public void toastAdnShow(String adnLabel, String placementId) {
        RunLog.i("Noah-Debug", "show " + adnLabel + " " + placementId);
    }
}
