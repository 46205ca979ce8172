package com.norvabex.sspsdk.component.player;

import com.norvabex.sspsdk.ssp.callback.PlaybackCallback;
import com.norvabex.sspsdk.ssp.model.AdData;

/**
 * The ad player as its overlays see it: its state, positions and controls. Positions are ms.
 */
public interface AdPlayer {
    boolean isIdle();

    boolean isPreparing();

    boolean isBuffering();

    boolean isPausedBuffering();

    boolean isPlaying();

    boolean isPaused();

    boolean isEnded();

    boolean isPausedAfterEnd();

    boolean isStopped();

    boolean isFullscreen();

    int getCurrentPosition();

    int getPlaybackPosition();

    int getOffsetX();

    int getDurationLimit();

    AdData getAdData();

    /**
     * May be null; the overlays check it before use.
     */
    PlaybackCallback getAdCallback();

    /** Starts or resumes playback, by state. */
    void restart();

    void replay();

    void pause();

    void reset();

    void release();

    /**
     * Milliseconds, like the positions.
     */
    void seekTo(long msec);

    void setVolume(float leftVolume, float rightVolume);
}
