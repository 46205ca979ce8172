package com.norvabex.sspsdk.ssp.provider;

import androidx.annotation.NonNull;

import com.norvabex.sspsdk.ssp.model.AdResponse;

/**
 * Outcome of an AdRequest, on the request's worker thread.
 */
public interface AdProviderCallback {
    /**
     * Called after the SDK switch is applied and the impression trackings are sent.
     */
    void onSuccess(@NonNull AdResponse response);

    /**
     * The codes are those listed in AdRequest: 2 and 3.
     */
    void onError(int code, @NonNull String message);
}
