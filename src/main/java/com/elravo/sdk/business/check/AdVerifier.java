package com.elravo.sdk.business.check;

import com.elravo.sdk.business.engine.AdTask;

/** Checks a loaded ad against the config before it is handed on: its network must not be disabled. */
public class AdVerifier {

    public interface VerifyCallback {
        void onVerifyResult(boolean isSuccess);
    }

    /**
     * The callback runs on the caller's thread before verify returns, and only the engine config's
     * isDisabledFor decides the result.
     */
    public static void verify(int adnId, String adType, AdTask task, VerifyCallback callback) {
        callback.onVerifyResult(!task.getAdContext().getConfig().isDisabledFor(adnId));
    }
}
