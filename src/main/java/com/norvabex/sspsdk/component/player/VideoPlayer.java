/*
 * Turns the player's overlay state changes into PlayerListener calls for one ad at a time. The
 * loaded and started flags make onPrepared and onStart fire once per ad until reset() clears them;
 * later PLAYING states become onResume. The muted flag is kept on this view and applied to the
 * player on every PLAYING state, so a mute chosen before playback still takes effect. Progress
 * comes from the timer thread and is posted to the main thread before the listener hears it.
 */
package com.norvabex.sspsdk.component.player;

import android.content.Context;

/**
 * The full-screen ad's video overlay: tells its PlayerListener once the video is loaded, starts it
 * as soon as it can show (its surface is ready), and passes on start, pause, progress, completion,
 * volume and errors. Starts muted.
 */
public final class VideoPlayer extends PlayerOverlayView {
    private PlayerListener listener;
    private boolean muted = true;
    private boolean loaded;
    private boolean started;
    /**
     * Stays -1 until onVideoSizeChanged sees a positive height.
     */
    private float videoRatio = -1f;

    public VideoPlayer(Context context) {
        super(context);
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    public boolean isMute() {
        return muted;
    }

    public void setMute(boolean mute) {
        // Stored even with no player yet, so the next PLAYING state applies it; the listener hears
        // 0 or 1.
        muted = mute;
        float volume = mute ? 0f : 1f;
        if (player != null) {
            player.setVolume(volume, volume);
        }
        if (listener != null) {
            listener.onVolumeChanged(volume);
        }
    }

    /** Width over height of the video, -1 before its size is known. */
    public float getVideoRatio() {
        return videoRatio;
    }

    public void stop() {
        if (player != null) {
            // Only pauses; the player stays usable until release().
            player.pause();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void reset() {
        // After this the next prepared state fires onPrepared again and the next PLAYING state
        // fires onStart, not onResume.
        loaded = false;
        started = false;
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (height > 0) {
            // Guarded so a zero height cannot divide; a 1920x1080 video gives about 1.78.
            videoRatio = (float) width / height;
        }
    }

    @Override
    public void onStateChanged(int state) {
        if (listener == null) {
            // Without a listener every state is dropped, including the restart on STATE_PREPARED.
            return;
        }
        switch (state) {
            case STATE_MEDIA_PREPARED:
            case STATE_PREPARED:
                // Both prepared states can arrive for one video; the flag lets only the first one
                // call onPrepared.
                if (!loaded) {
                    loaded = true;
                    listener.onPrepared();
                }
                if (state == STATE_PREPARED) {
                    // Only STATE_PREPARED, when the surface can show, starts playback from the
                    // beginning.
                    player.restart();
                }
                break;
            case STATE_PLAYING:
                player.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
                // The first PLAYING since reset() is the start; any later one is a resume after a
                // pause.
                if (started) {
                    listener.onResume();
                } else {
                    started = true;
                    listener.onStart(player.getAdData());
                }
                break;
            case STATE_PAUSED:
                listener.onPause();
                break;
            case STATE_PLAY_COMPLETED:
                listener.onComplete(player.getAdData());
                break;
            case STATE_ERROR:
                listener.onError();
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgress(final int position, int offsetX, int remaining) {
        // post queues the call on the view's UI thread, as PlayerListener expects.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && player != null) {
                    listener.onProgress(player.getAdData(), position, position);
                }
            }
        });
    }
}
