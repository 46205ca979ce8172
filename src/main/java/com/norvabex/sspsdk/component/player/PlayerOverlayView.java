package com.norvabex.sspsdk.component.player;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The controls laid over a PlayerView. State changes arrive on the main thread; progress (ms, the
 * player's offsetX and the time left before its duration limit) arrives on the player's timer
 * thread, and video sizes on the media player's thread.
 */
public abstract class PlayerOverlayView extends FrameLayout {
    /** PlayerView's states as its overlays hear them. */
    public static final int STATE_ERROR = -1;
    /**
     * Values must match PlayerView's own state numbers; they are not contiguous.
     */
    public static final int STATE_MEDIA_PREPARED = 2;
    public static final int STATE_PREPARED = 3;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_PLAY_COMPLETED = 8;

    /**
     * Null until setPlayer is called, so subclasses check it before use.
     */
    protected AdPlayer player;

    protected PlayerOverlayView(Context context) {
        super(context);
    }

    public void setPlayer(AdPlayer player) {
        this.player = player;
    }

    /** A new player or a new ad: drops what the overlay showed. */
    public void reset() {
    }

    public abstract void onStateChanged(int state);

    /**
     * Called on the player's timer thread; post to the main thread before touching views.
     */
    public void onProgress(int position, int offsetX, int remaining) {
    }

    /**
     * Called on the media player's thread, not the main thread.
     */
    public void onVideoSizeChanged(int width, int height) {
    }

    public void onRelease() {
    }
}
