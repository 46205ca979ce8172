/*
 * Wraps one android.media.MediaPlayer, created lazily on the first open and reused until release.
 * It forwards each MediaPlayer callback to a single MediaPlayerListener. open resets the old
 * state, applies any stored surface, prepares asynchronously and posts a timeout check on the main
 * looper; onPrepared cancels that check, and otherwise the check reports ERROR_TIMEOUT through
 * onError. The prepared flag gates start, pause, seek and position reads, and playedDuration keeps
 * the furthest position seen.
 */
package com.norvabex.sspsdk.component.player;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

/**
 * The ad player's android.media.MediaPlayer: opens a URL, reports its events to one listener, and
 * fails a prepare that takes longer than the timeout with what -100.
 */
public final class MediaPlayerWrapper implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public static final int ERROR_TIMEOUT = -100;

    /**
     * Static, so it is shared by every wrapper; it is read when open posts its check, so a change
     * affects only later opens.
     */
    private static volatile int timeout = 12000;

    private final MediaPlayerListener listener;
    /**
     * Bound to the main looper, so the timeout check runs on the main thread, and reset, release
     * and the callbacks can remove it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private Surface surface;
    /**
     * True only between onPrepared and the next reset, release or error; while false, controls are
     * ignored and positions read as 0.
     */
    private boolean prepared;
    /**
     * Only rises until the next reset, so seeking back from 8000 to 3000 ms keeps it at 8000.
     */
    private int playedDuration;
    private final Runnable prepareTimeout = new Runnable() {
        @Override
        public void run() {
            if (!prepared) {
                // The timeout reaches the listener as onError(-100, 0).
                onError(player, ERROR_TIMEOUT, 0);
            }
        }
    };

    public MediaPlayerWrapper(MediaPlayerListener listener) {
        this.listener = listener;
    }

    /** Milliseconds the next open may take to prepare. */
    public static void setTimeout(int timeoutMs) {
        timeout = timeoutMs;
    }

    public void open(String identifier, String url) {
        // Removes a pending timeout and clears the previous prepare state before the data source
        // changes.
        reset();
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setOnBufferingUpdateListener(this);
            player.setOnInfoListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build());
        }
        try {
            if (surface != null) {
                player.setSurface(surface);
            }
            player.setDataSource(url);
            player.prepareAsync();
            // The check uses the timeout value current at this moment; with the default 12000, no
            // onPrepared within 12 s leads to onError(-100, 0).
            handler.postDelayed(prepareTimeout, timeout);
        } catch (Exception e) {
            // A failure to set the source or start preparing is reported as an unknown error with
            // the IO extra, and no timeout check is posted.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public void setSurface(Surface surface) {
        // Stored so that a player created by a later open gets the surface too.
        this.surface = surface;
        if (player != null) {
            player.setSurface(surface);
        }
    }

    public void start() {
        if (player != null && prepared) {
            player.start();
        }
    }

    public void play() {
        start();
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /** Back to the start, for a replay. */
    public void rewind() {
        seekTo(0);
    }

    public void seekTo(long msec) {
        if (player != null && prepared) {
            // The millisecond position is cast to int for MediaPlayer.
            player.seekTo((int) msec);
        }
    }

    public void setVolume(float left, float right) {
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    public int getCurrentPosition() {
        if (player == null || !prepared) {
            return 0;
        }
        int position = player.getCurrentPosition();
        playedDuration = Math.max(playedDuration, position);
        return position;
    }

    /** The furthest position played so far. */
    public int getPlayedDuration() {
        // Reads the current position first so that playedDuration includes where playback is now.
        getCurrentPosition();
        return playedDuration;
    }

    public void reset() {
        handler.removeCallbacks(prepareTimeout);
        prepared = false;
        playedDuration = 0;
        if (player != null) {
            player.reset();
        }
    }

    public void release() {
        handler.removeCallbacks(prepareTimeout);
        prepared = false;
        if (player != null) {
            player.release();
            // Setting the player to null makes the next open build a new MediaPlayer.
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        handler.removeCallbacks(prepareTimeout);
        prepared = true;
        listener.onPrepared();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        listener.onVideoSizeChanged(width, height);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        listener.onBufferingUpdate(percent);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return listener.onInfo(what, extra);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != null) {
            // Raises the furthest position to the full duration, so a last poll at 14800 ms of a
            // 15000 ms video still counts as 15000.
            playedDuration = Math.max(playedDuration, mp.getDuration());
        }
        listener.onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(prepareTimeout);
        // Cleared so that controls are ignored after an error until the next open prepares again.
        prepared = false;
        return listener.onError(what, extra);
    }
}
