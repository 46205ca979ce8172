package com.norvabex.sspsdk.ssp.callback;

import androidx.annotation.NonNull;

/**
 * The error side of every load listener.
 */
public interface AdErrorCallback {
    /**
     * message is never null; pass an empty string instead.
     */
    void onError(int code, @NonNull String message);
}
