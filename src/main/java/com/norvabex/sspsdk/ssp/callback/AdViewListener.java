package com.norvabex.sspsdk.ssp.callback;

/**
 * Hears a view's load result (QYNiceImageView: 1 loaded, else failed). Implementers take it as
 * onResult or as onAdData.
 */
public interface AdViewListener<T> {
    /**
     * Forwards to onAdData; overriding onResult means onAdData is no longer called from here.
     */
    default void onResult(T result) {
        onAdData(result);
    }

    default void onAdData(T data) {
    }
}
