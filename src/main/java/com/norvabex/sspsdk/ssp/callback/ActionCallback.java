package com.norvabex.sspsdk.ssp.callback;

import com.norvabex.sspsdk.ssp.event.ClickEvent;

/**
 * What the rewarded video screen tells its owner.
 */
public interface ActionCallback {
    void onAdClick(ClickEvent clickEvent);

    void onClose();

    /** The user asks for another ad (1 from the exit dialog, 2 from the card). */
    void onLoadMore(int from);

    void onRewarded();

    void onIncentiveTask();

    void onVideoComplete();

    void onEndCardShown();

    void onPlayStateChanged();

    void onError(int code, String message);

    /**
     * Forwards to onAdClick; implement onAdClick and call either name.
     */
    default void onClick(ClickEvent clickEvent) {
        onAdClick(clickEvent);
    }

    /**
     * Forwards to onLoadMore with the same from value.
     */
    default void onAction(int from) {
        onLoadMore(from);
    }
}
