package com.norvabex.sspsdk.ssp.callback;

import com.norvabex.sspsdk.ssp.event.ClickEvent;

/**
 * Hears a PlayerView through its overlay: player states (PlayerView's STATE_ values), the play
 * position in ms, and clicks on the player.
 */
public interface PlaybackCallback {
    /**
     * event takes PlayerView's STATE_ values, such as -1 for an error.
     */
    void onPlayerEvent(int event);

    void onProgress(int progress);

    void onAdEvent(ClickEvent clickEvent);
}
