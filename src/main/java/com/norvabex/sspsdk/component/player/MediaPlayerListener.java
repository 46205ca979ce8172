package com.norvabex.sspsdk.component.player;

/**
 * Events of a MediaPlayerWrapper (android.media.MediaPlayer's, plus what -100 for a prepare
 * timeout).
 */
public interface MediaPlayerListener {
    void onPrepared();

    void onVideoSizeChanged(int width, int height);

    void onBufferingUpdate(int percent);

    boolean onInfo(int what, int extra);

    void onCompletion();

    /**
     * The result goes back to MediaPlayer, where false also makes it call onCompletion.
     */
    boolean onError(int what, int extra);
}
