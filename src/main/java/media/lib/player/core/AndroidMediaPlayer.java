/*
 * Adapts android.media.MediaPlayer to MediaPlayerCore. Each call goes straight to one platform
 * player made with the object. Each listener setter wraps the given listener so that callbacks
 * pass this adapter, not the platform player. The only state added is prepared, which canSeek
 * reads.
 */
package media.lib.player.core;

import android.content.Context;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

/**
 * MediaPlayerCore over android.media.MediaPlayer. Its pixels are square (sample aspect 1:1).
 */
public class AndroidMediaPlayer implements MediaPlayerCore {
    private final MediaPlayer player = new MediaPlayer();
    /**
     * Set only by the wrapper that setOnPreparedListener installs, so without that listener
     * canSeek stays false.
     */
    private boolean prepared;

    @Override
    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        player.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(MediaDataSource dataSource) {
        player.setDataSource(dataSource);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void reset() {
        // Cleared first, so canSeek answers false from the moment the player is reset to idle
        // until it prepares again.
        prepared = false;
        player.reset();
    }

    @Override
    public void release() {
        prepared = false;
        player.release();
    }

    @Override
    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public boolean canSeek() {
        // A stream whose length is unknown gives no positive duration, so it counts as not
        // seekable even when prepared.
        return prepared && player.getDuration() > 0;
    }

    @Override
    public long getCurrentPosition() {
        // The platform gives milliseconds as an int, widened to long here.
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    @Override
    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    /**
     * Fixed at 1:1, so the platform's width and height are the display proportions as they stand.
     */
    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        // prepared is set before the caller's listener runs, so canSeek already holds inside
        // onPrepared.
        player.setOnPreparedListener(mp -> {
            prepared = true;
            listener.onPrepared(this);
        });
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        player.setOnCompletionListener(mp -> listener.onCompletion(this));
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener((mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(mp -> listener.onSeekComplete(this));
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        // Platform size events carry no sample aspect, so the fixed 1 and 1 are passed along with
        // the width and height.
        player.setOnVideoSizeChangedListener((mp, width, height) ->
                listener.onVideoSizeChanged(this, width, height, getVideoSarNum(), getVideoSarDen()));
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        // The listener's answer goes back to the platform player. False there means the error was
        // not handled, and the platform then calls the completion listener.
        player.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        player.setOnInfoListener((mp, what, extra) -> listener.onInfo(this, what, extra));
    }
}
