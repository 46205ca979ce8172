/*
 * Groups a player's methods into data sources, output, playback control, queries and listener
 * setters. One listener interface follows per event, and each is handed the MediaPlayerCore that
 * raised the event. SimpleListener implements all seven with empty bodies, and its onError and
 * onInfo return false.
 */
package media.lib.player.core;

import android.content.Context;
import android.media.MediaDataSource;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

/**
 * A media player as VideoPlayerView drives it; times are in ms.
 */
public interface MediaPlayerCore {
    /**
     * There are three sources: a path, a URI with request headers, or a MediaDataSource that
     * serves bytes itself, such as FileMediaDataSource.
     */
    void setDataSource(String path) throws IOException;

    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException;

    void setDataSource(MediaDataSource dataSource);

    void setDisplay(SurfaceHolder holder);

    void setSurface(Surface surface);

    void setAudioStreamType(int streamType);

    void setScreenOnWhilePlaying(boolean screenOn);

    /**
     * Returns at once; the player is ready only when OnPreparedListener fires.
     */
    void prepareAsync();

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    void seekTo(int msec);

    boolean isPlaying();

    /**
     * AndroidMediaPlayer answers true only after a prepare and with a positive duration.
     */
    boolean canSeek();

    long getCurrentPosition();

    long getDuration();

    void setVolume(float left, float right);

    void setLooping(boolean looping);

    int getVideoWidth();

    int getVideoHeight();

    /**
     * The sample aspect is a numerator over a denominator; 4 over 3 on a frame 720 pixels wide
     * shows it 960 pixels wide.
     */
    int getVideoSarNum();

    int getVideoSarDen();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    interface OnPreparedListener {
        void onPrepared(MediaPlayerCore mp);
    }

    interface OnCompletionListener {
        void onCompletion(MediaPlayerCore mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayerCore mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayerCore mp);
    }

    interface OnVideoSizeChangedListener {
        /**
         * The sample aspect comes with the size, so a receiver can size its view from one event.
         */
        void onVideoSizeChanged(MediaPlayerCore mp, int width, int height, int sarNumerator, int sarDenominator);
    }

    interface OnErrorListener {
        boolean onError(MediaPlayerCore mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(MediaPlayerCore mp, int what, int extra);
    }

    /** All the listeners, doing nothing; subclasses take the events they need. */
    abstract class SimpleListener implements OnPreparedListener, OnCompletionListener, OnBufferingUpdateListener,
            OnSeekCompleteListener, OnVideoSizeChangedListener, OnErrorListener, OnInfoListener {
        @Override
        public void onPrepared(MediaPlayerCore mp) {
        }

        @Override
        public void onCompletion(MediaPlayerCore mp) {
        }

        @Override
        public void onBufferingUpdate(MediaPlayerCore mp, int percent) {
        }

        @Override
        public void onSeekComplete(MediaPlayerCore mp) {
        }

        @Override
        public void onVideoSizeChanged(MediaPlayerCore mp, int width, int height, int sarNumerator, int sarDenominator) {
        }

        @Override
        public boolean onError(MediaPlayerCore mp, int what, int extra) {
            // Unhandled: through AndroidMediaPlayer this false reaches the platform player, which
            // then calls the completion listener.
            return false;
        }

        @Override
        public boolean onInfo(MediaPlayerCore mp, int what, int extra) {
            // Unhandled, and passed back to the platform player the same way.
            return false;
        }
    }
}
