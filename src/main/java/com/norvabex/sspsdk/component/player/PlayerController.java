package com.norvabex.sspsdk.component.player;

import android.app.Activity;

import com.norvabex.sspsdk.ssp.callback.PlaybackCallback;

/**
 * The rewarded video's player overlay: passes the player's states and progress (ms) to the
 * player's callback on the main thread, and gives the screen its controls.
 */
public final class PlayerController extends PlayerOverlayView {

    public PlayerController(Activity activity) {
        super(activity);
    }

    /** The overlay shows nothing of its own: touches go through to the player. */
    public void init() {
        setClickable(false);
    }

    public void mute() {
        if (player != null) {
            // Volume 0 mutes and 1 restores full volume, on both channels.
            player.setVolume(0f, 0f);
        }
    }

    public void unmute() {
        if (player != null) {
            player.setVolume(1f, 1f);
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null) {
            // restart either starts or resumes, depending on the player's state.
            player.restart();
        }
    }

    public void togglePlay() {
        // Any state other than playing, ended included, goes through restart.
        if (player != null && player.isPlaying()) {
            player.pause();
        } else {
            resume();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onStateChanged(int state) {
        // State events reach the callback on the calling thread, unlike progress, which is posted.
        PlaybackCallback callback = player != null ? player.getAdCallback() : null;
        if (callback != null) {
            callback.onPlayerEvent(state);
        }
    }

    @Override
    public void onProgress(final int position, int offsetX, int remaining) {
        // Posted so that progress reaches the callback on the main thread; the player and its
        // callback are read when the runnable runs.
        post(new Runnable() {
            @Override
            public void run() {
                PlaybackCallback callback = player != null ? player.getAdCallback() : null;
                if (callback != null) {
                    callback.onProgress(position);
                }
            }
        });
    }
}
