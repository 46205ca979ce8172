/*
 * Hosts a video player in a FrameLayout: it owns one MediaPlayerCore and one RenderView child, and
 * opens the player only once both a URI and a render surface exist. setDataSource and
 * onSurfaceCreated both call openVideo, and whichever runs last does the real open: it replaces
 * any earlier player, registers the shared MediaListener, picks a data source by URI scheme and
 * prepares asynchronously. currentState follows the player, while targetState records what callers
 * asked for. A start() that arrives before the player is ready is therefore carried out later from
 * onPrepared or onSurfaceChanged. Video size and sample aspect ratio reported by the player are
 * cached and pushed to the render view, so a replacement render view gets them too.
 */
package com.norveza.controller.player.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import media.lib.player.core.AndroidMediaPlayer;
import media.lib.player.core.MediaPlayerCore;
import media.lib.player.core.settings.PlayerSettings;
import media.lib.player.core.source.FileMediaDataSource;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class VideoPlayerView extends FrameLayout {
    /**
     * Values for currentState and targetState; isInPlaybackState treats only ERROR, IDLE and
     * PREPARING as unplayable, so start and pause are accepted in PREPARED, PLAYING, PAUSED and
     * PLAYBACK_COMPLETED.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Cached even while no player exists, so openVideo can apply them to each newly created player
     * right after prepareAsync.
     */
    protected float volumeLeft = 1;            // 左右声道音量
    protected float volumeRight = 1;

    private Uri videoUri;
    /**
     * Last percentage from onBufferingUpdate; reset to 0 for each new player in openVideo.
     */
    private int bufferPercent;
    /**
     * When true, openVideo requests music-stream audio focus before each open; releaseResources
     * and stopPlayback abandon it.
     */
    private boolean needRequestAudioFocus = true;

    private RenderView renderView;
    /**
     * Set by onSurfaceCreated and cleared by onSurfaceDestroyed; openVideo does nothing while it
     * is null.
     */
    private RenderView.RenderSurface renderSurface;
    private MediaPlayerCore mediaPlayer;
    /**
     * One listener instance is registered on every player this view creates; it updates this
     * view's state and then forwards to the outside listeners it holds.
     */
    private final MediaListener listener = new MediaListener();

    /**
     * Video size and sample aspect ratio last read from the player; zero means not yet known, and
     * setRenderView reapplies positive values to a new render view.
     */
    private int videoWidth;
    private int videoHeight;
    private int videoSarNum;
    private int videoSarDen;

    /**
     * Size from the last onSurfaceChanged, compared with the video size in onPrepared to tell
     * whether a resize callback is still to come.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    private int currentState = STATE_IDLE;
    /**
     * Request made by start, pause or an error; it survives openVideo's release so a start made
     * while no player exists is honoured later.
     */
    private int targetState = STATE_IDLE;

    /**
     * Passed unchanged to every render view installed; its meaning is left to the render view.
     */
    private int aspectRatio = 0;

    private int videoRotation;
    private Map<String, String> headers;

    /**
     * Each callback compares the surface's render view with renderView, ignoring surfaces of a
     * view that has since been replaced.
     */
    private final RenderView.RenderCallback surfaceCallback = new SurfaceCallback();
    /**
     * Application context taken in init and used for every AudioManager lookup.
     */
    private Context appContext;

    public VideoPlayerView(Context context) {
        super(context);
        init(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Releases any earlier player with resetTargetState false, so a start requested before or
     * during reopening is still carried out by onPrepared.
     */
    private void openVideo() {
        if (videoUri == null || renderSurface == null) {
            return;
        }
        releaseResources(false);
        if (needRequestAudioFocus) {
            AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        }

        // Every player event goes through the one MediaListener, which updates this view's state
        // before calling the outside listeners.
        bufferPercent = 0;
        mediaPlayer = createMediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(listener);
        mediaPlayer.setOnPreparedListener(listener);
        mediaPlayer.setOnBufferingUpdateListener(listener);
        mediaPlayer.setOnCompletionListener(listener);
        mediaPlayer.setOnErrorListener(listener);
        mediaPlayer.setOnInfoListener(listener);
        mediaPlayer.setOnSeekCompleteListener(listener);

        try {
            String scheme = videoUri.getScheme();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    (TextUtils.isEmpty(scheme) || scheme.equalsIgnoreCase("file"))) {
                FileMediaDataSource dataSource = new FileMediaDataSource(new File(videoUri.getPath()));
                mediaPlayer.setDataSource(dataSource);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mediaPlayer.setDataSource(appContext, videoUri, headers);
            } else {
                mediaPlayer.setDataSource(videoUri.toString());
            }

            // The surface is bound before prepareAsync, and the cached volume is applied to the
            // fresh player right after preparation starts.
            attachSurface(mediaPlayer, renderSurface);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
            mediaPlayer.setVolume(volumeLeft, volumeRight);
            // Reached only if every call above succeeded; onPrepared later moves the state to
            // PREPARED.
            currentState = STATE_PREPARING;
        } catch (IOException ex) {
            ex.printStackTrace();
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            listener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            listener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            listener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Called once from init: render type 0 gives a SurfaceRenderView, any other value a
     * TextureRenderView.
     */
    private RenderView createRenderView() {
        // The configured render type selects which render view implementation is used
        if (PlayerSettings.getRenderViewType() == 0) {
            return new SurfaceRenderView(getContext());
        }
        return new com.norveza.controller.player.view.TextureRenderView(getContext());
    }

    /**
     * Called on each open; openVideo has already released the previous player by this point.
     */
    private MediaPlayerCore createMediaPlayer() {
        return new AndroidMediaPlayer();
    }

    /**
     * True only with a live player that has finished preparing without error.
     */
    private boolean isInPlaybackState() {
        return (mediaPlayer != null
                && currentState != STATE_ERROR
                && currentState != STATE_IDLE
                && currentState != STATE_PREPARING);
    }

    /**
     * Installs the render view at once; its surface callbacks then drive openVideo, so a URI set
     * before the surface exists is opened when the surface is created.
     */
    private void init(Context context) {
        appContext = context.getApplicationContext();
        videoWidth = 0;
        videoHeight = 0;
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
        requestFocus();
        setFocusable(true);
        setFocusableInTouchMode(true);
        setRenderView(createRenderView());
    }

    /**
     * Tries to open immediately; without a surface openVideo returns early and onSurfaceCreated
     * opens the stored URI later.
     */
    private void setDataSource(Uri uri, Map<String, String> headers) {
        this.videoUri = uri;
        this.headers = headers;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * A null surface clears the player's display; with no player there is nothing to bind.
     */
    private void attachSurface(MediaPlayerCore mp, RenderView.RenderSurface surface) {
        if (mp == null) {
            return;
        }

        if (surface != null) {
            surface.bindToMediaPlayer(mp);
        } else {
            mp.setDisplay(null);
        }
    }

    /**
     * openVideo passes false so the caller's requested state carries over to the new player;
     * resetPlayer passes true to clear it as well. Audio focus is abandoned only when a player
     * existed.
     */
    private void releaseResources(boolean resetTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (resetTargetState) {
                targetState = STATE_IDLE;
            }

            AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.abandonAudioFocus(null);
            }
        }
    }

    /**
     * Unbinds the player from the old surface and stops listening to the old view before removing
     * it, then gives the new view the cached aspect ratio, video size, sample ratio and rotation.
     */
    private void setRenderView(RenderView newRenderView) {
        if (renderView != null) {
            attachSurface(mediaPlayer, null);
            View renderUiView = renderView.getView();
            renderView.removeRenderCallback(surfaceCallback);
            renderView = null;
            removeView(renderUiView);
        }

        if (newRenderView == null) {
            return;
        }

        renderView = newRenderView;
        renderView.setAspectRatio(aspectRatio);
        if (videoWidth > 0 && videoHeight > 0) {
            renderView.setVideoSize(videoWidth, videoHeight);
        }
        if (videoSarNum > 0 && videoSarDen > 0) {
            renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        }

        View renderUiView = renderView.getView();
        if (renderUiView != null) {
            // The render view is centred in this layout and measures its own size.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            renderUiView.setLayoutParams(lp);
            addView(renderUiView);
        }

        renderView.addRenderCallback(surfaceCallback);
        renderView.setVideoRotation(videoRotation);
    }

    public void resetPlayer() {
        releaseResources(true);
    }

    /**
     * Cached even without a player, so the next openVideo applies the same values.
     */
    public void setVolume(float left, float right) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }

        volumeLeft = left;
        volumeRight = right;
    }

    /**
     * The position is cast to int before seeking, so a value above Integer.MAX_VALUE milliseconds
     * does not keep its value.
     */
    public void seekTo(long msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo((int) msec);
        }
    }

    public int getCurrentBufferPercent() {
        return mediaPlayer != null ? bufferPercent : 0;
    }

    public long getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0L;
    }

    public long getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0L;
    }

    /**
     * Before preparation finishes only targetState changes; onPrepared or onSurfaceChanged then
     * calls start again once player and surface are ready.
     */
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    /**
     * Unlike releaseResources, this calls stop instead of reset before release and always clears
     * targetState as well.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
            AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.abandonAudioFocus(null);
            }
        }
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        if (renderView != null) {
            renderView.setAspectRatio(aspectRatio);
        }
    }

    public void setIsNeedRequestAudioFocus(boolean isNeedRequestAudioFocus) {
        this.needRequestAudioFocus = isNeedRequestAudioFocus;
    }

    /**
     * Affects only the current player; a player created by a later openVideo does not get this
     * setting.
     */
    public void setLooping(boolean isLooping) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(isLooping);
        }
    }

    /**
     * Unmuting sets both channels to 1, not to the volume in effect before muting.
     */
    public void setMute(boolean isMute) {
        if (isMute) {
            setVolume(0, 0);
        } else {
            setVolume(1, 1);
        }
    }

    /**
     * Outside listeners are stored on MediaListener, so they can be set before a player exists and
     * remain across reopenings.
     */
    public void setOnBufferingUpdateListener(MediaPlayerCore.OnBufferingUpdateListener l) {
        listener.bufferingListener = l;
    }

    public void setOnCompletionListener(MediaPlayerCore.OnCompletionListener l) {
        listener.completionListener = l;
    }

    public void setOnErrorListener(MediaPlayerCore.OnErrorListener l) {
        listener.errorListener = l;
    }

    public void setOnInfoListener(MediaPlayerCore.OnInfoListener l) {
        listener.infoListener = l;
    }

    public void setOnPreparedListener(MediaPlayerCore.OnPreparedListener l) {
        listener.preparedListener = l;
    }

    public void setOnSeekCompleteListener(MediaPlayerCore.OnSeekCompleteListener l) {
        listener.seekCompleteListener = l;
    }

    /**
     * A plain path such as "/sdcard/a.mp4" parses to a URI with no scheme, which openVideo reads
     * as a local file on API 23 and above.
     */
    public void setVideoPath(String videoPath) {
        setVideoURI(Uri.parse(videoPath));
    }

    /**
     * Stored for the next setRenderView call; the render view already installed is not updated
     * here.
     */
    public void setVideoRotationDegree(int degree) {
        this.videoRotation = degree;
    }

    public void setVideoURI(Uri uri) {
        setDataSource(uri, null);
    }

    /**
     * Pausing during preparation only records PAUSED as the target, so onPrepared will not start
     * playback.
     */
    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public boolean canSeek() {
        if (mediaPlayer != null) {
            return mediaPlayer.canSeek();
        }
        return false;
    }

    /**
     * Receives every event from the current player, keeps this view's state and cached video
     * geometry up to date, and forwards each event to the matching outside listener if one is set.
     */
    private final class MediaListener extends MediaPlayerCore.SimpleListener {
        private MediaPlayerCore.OnBufferingUpdateListener bufferingListener;
        private MediaPlayerCore.OnCompletionListener completionListener;
        private MediaPlayerCore.OnErrorListener errorListener;
        private MediaPlayerCore.OnInfoListener infoListener;
        private MediaPlayerCore.OnPreparedListener preparedListener;
        private MediaPlayerCore.OnSeekCompleteListener seekCompleteListener;

        @Override
        public void onVideoSizeChanged(MediaPlayerCore mp, int width, int height, int sarNumerator, int sarDenominator) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            videoSarNum = mp.getVideoSarNum();
            videoSarDen = mp.getVideoSarDen();
            if (videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
                }
                requestLayout();
            }
        }

        @Override
        public void onBufferingUpdate(MediaPlayerCore mp, int percent) {
            if (bufferingListener != null) {
                bufferingListener.onBufferingUpdate(mp, percent);
            }
            bufferPercent = percent;
        }

        @Override
        public void onCompletion(MediaPlayerCore mp) {
            // Both states become PLAYBACK_COMPLETED, which isInPlaybackState still accepts, so
            // start() is allowed after completion.
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (completionListener != null) {
                completionListener.onCompletion(mediaPlayer);
            }
        }

        @Override
        public boolean onError(MediaPlayerCore mp, int what, int extra) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;

            if (errorListener != null) {
                if (errorListener.onError(mediaPlayer, what, extra)) {
                    return true;
                }
            }

            return true;
        }

        @Override
        public boolean onInfo(MediaPlayerCore mp, int what, int extra) {
            if (infoListener != null) {
                infoListener.onInfo(mp, what, extra);
            }
            return false;
        }

        @Override
        public void onPrepared(MediaPlayerCore mp) {
            if (preparedListener != null) {
                preparedListener.onPrepared(mediaPlayer);
            }

            currentState = STATE_PREPARED;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
                    // E.g. a 1280x720 video on a surface already 1280x720 gets no further
                    // onSurfaceChanged, so a pending start happens here; on a 640x360 surface
                    // onSurfaceChanged starts it after the resize.
                    if (!renderView.shouldWaitForResize() || surfaceWidth == videoWidth && surfaceHeight == videoHeight) {
                        // We didn't actually change the size (it was already at the size
                        // we need), so we won't get a "surface changed" callback, so
                        // start the video here instead of in the callback.
                        if (targetState == STATE_PLAYING) {
                            start();
                        }
                    }
                }
            } else {
                // No video size reported; start right away if playback was requested.
                if (targetState == STATE_PLAYING) {
                    start();
                }
            }
        }

        @Override
        public void onSeekComplete(MediaPlayerCore mp) {
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete(mp);
            }
        }
    }

    private final class SurfaceCallback implements RenderView.RenderCallback {

        @Override
        public void onSurfaceCreated(@NonNull RenderView.RenderSurface surface, int width, int height) {
            if (surface.getRenderView() != renderView) {
                return;
            }

            renderSurface = surface;
            if (mediaPlayer != null) {
                attachSurface(mediaPlayer, renderSurface);
            } else {
                openVideo();
            }
        }

        @Override
        public void onSurfaceChanged(@NonNull RenderView.RenderSurface surface, int format, int width, int height) {
            if (surface.getRenderView() != renderView) {
                return;
            }

            surfaceWidth = width;
            surfaceHeight = height;
            boolean isValidState = (targetState == STATE_PLAYING);
            boolean hasValidSize = !renderView.shouldWaitForResize() || (videoWidth == width && videoHeight == height);
            if (mediaPlayer != null && isValidState && hasValidSize) {
                start();
            }
        }

        @Override
        public void onSurfaceDestroyed(@NonNull RenderView.RenderSurface surface) {
            if (surface.getRenderView() != renderView) {
                return;
            }

            renderSurface = null;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    }
}
