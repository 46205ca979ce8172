/*
 * Plays an ad video on a TextureView inside a black container and drives a MediaPlayerWrapper
 * through an integer state machine. Each state change goes to a PlayerOverlayView, which is called
 * directly, so an overlay is expected to be set before an ad is loaded. loadAd resets the retry
 * count and calls requestPlayback; the listener's onError calls requestPlayback again while
 * retries remain. STATE_PREPARED is reached only once the player has prepared and a surface is
 * attached, whichever happens last. Entering STATE_PLAYING starts a one-second progress task on a
 * single-thread scheduler, which also produces timed progress after the media ends if the ad
 * duration is longer.
 */
package com.norvabex.sspsdk.component.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.norvabex.sspsdk.component.player.widget.ScalableTextureView;
import com.norvabex.sspsdk.concurrent.ExecutorHelper;
import com.norvabex.sspsdk.constant.AdEvent;
import com.norvabex.sspsdk.util.SspLog;
import com.norvabex.sspsdk.ssp.callback.PlaybackCallback;
import com.norvabex.sspsdk.ssp.model.AdData;
import com.norvabex.sspsdk.ssp.tracking.AdEventReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @Title PlayerView
 * @Description Ad video view
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class PlayerView extends FrameLayout implements
		TextureView.SurfaceTextureListener, AdPlayer {

	private static final String TAG = "ssp_player";

	/**
	 * Set once open() has been issued; STATE_PREPARING is a separate state, set by the listener
	 * when the player is prepared but may still be waiting for a surface.
	 */
	private static final int REQUEST_PREPARING = 1;
	private static final int STATE_PREPARING = 2;
	private static final int STATE_PREPARED = 3;
	private static final int STATE_PLAYING = 4;
	private static final int STATE_PAUSED = 5;
	private static final int STATE_BUFFERING = 6;
	private static final int STATE_BUFFERING_PAUSED = 7;

	/**
	 * Short-lived: onCompletion reports it and then at once moves to STATE_ENDED or STATE_STOPPED.
	 */
	private static final int STATE_PLAY_COMPLETED = 8;
	/**
	 * Media has finished but the ad duration continues; updateProgress advances a timed position
	 * only in this state.
	 */
	private static final int STATE_ENDED = 9;
	private static final int STATE_ENDED_PAUSED = 10;
	private static final int STATE_STOPPED = 11;

	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	/**
	 * Only isFullscreen compares statusCode with this value; release puts statusCode back to its
	 * starting value.
	 */
	private static final int STATUS_FULLSCREEN = 31;

	private Context context;
	private FrameLayout container;
	private ScalableTextureView textureView;
	private SurfaceTexture surfaceTexture;
	private Surface surface;
	private MediaPlayerWrapper mediaPlayer;
	/**
	 * Open timeouts for each attempt, indexed by retryCount; the array length also limits how many
	 * retries onError allows.
	 */
	private int retryTimeouts[];
	private PlayerOverlayView overlayView;
	private String videoUrl;

	/**
	 * Written by the listener callbacks, by updateProgress on the progress thread, and by the
	 * public control methods.
	 */
	private int playerState = STATE_IDLE;

	private int statusCode = 30;
	private AdData adData;
	private PlaybackCallback adCallback;
	/**
	 * Set once a Surface has been handed to the media player; the listener's onPrepared reads it
	 * to decide whether it can advance to STATE_PREPARED.
	 */
	private AtomicBoolean surfaceAttached = new AtomicBoolean(false);
	private AtomicBoolean prepared = new AtomicBoolean(false);

	/**
	 * Last position sent to the overlay: read from the player while playing, and increased by 1000
	 * on each tick in STATE_ENDED.
	 */
	private int playbackPosition = 0;
	private TimerTask progressTask;
	private ScheduledExecutorService progressExecutor;
	private int offsetX = 0;
	private int durationLimit = 0;
	/**
	 * Counts requestPlayback attempts since the last loadAd; 0 selects the primary URL and any
	 * higher value selects the backup URL.
	 */
	private int retryCount;
	/**
	 * Set only by loadAdWithOffsets; when positive, completion goes to STATE_ENDED instead of
	 * STATE_STOPPED.
	 */
	private int adDuration = 0;
	/**
	 * Added to the player's played duration in getCurrentPosition, and increased by 1000 on each
	 * tick in STATE_ENDED.
	 */
	private int positionOffset = 0;
	/**
	 * Guards progressTask and progressExecutor in both stopProgressTimer and onStateChanged.
	 */
	private final Object lock = new Object();

	public PlayerView(Context context) {
		super(context, null);
		this.context = context;

		// playerListener is a field initializer, so it has already been assigned when this
		// constructor body runs after super().
		mediaPlayer = new MediaPlayerWrapper(playerListener);
		container = new FrameLayout(this.context);
		container.setBackgroundColor(Color.BLACK);
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		if (textureView == null) {
			textureView = new ScalableTextureView(this.context);
			// Registering this view as the listener lets the surface callbacks below attach the
			// surface and complete the prepare handshake.
			textureView.setSurfaceTextureListener(this);
		}

		// Removing first allows the same view to be added again without a parent conflict; index 0
		// keeps it below the overlay, which is added later.
		container.removeView(textureView);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		container.addView(textureView, 0, layoutParams);
	}

	private MediaPlayerListener playerListener = new MediaPlayerListener() {

		@Override
		public void onBufferingUpdate(int percent) {
			adData.getIdentifier();
		}

		@Override
		public void onVideoSizeChanged(final int width, final int height) {
			if (container != null) {
				PlayerView.this.overlayView.onVideoSizeChanged(width, height);
			}
			// The overlay gets the size on the callback's thread, while the texture resize is
			// posted through ExecutorHelper.
			ExecutorHelper.getInstance()
					.post(new Runnable() {
						@Override
						public void run() {
							if (textureView != null) {
								textureView.setVideoSize(width, height);
							}
						}
					});

			adData.getIdentifier();
		}

		@Override
		public void onCompletion() {
			playerState = STATE_PLAY_COMPLETED;
			onStateChanged(playerState);
			adData.getIdentifier();

			// Example: with adDuration 3000 the state becomes STATE_ENDED and the running progress
			// task keeps ticking; with 0 it becomes STATE_STOPPED, which stops the task.
			if (adDuration > 0) {
				playerState = STATE_ENDED;
			} else {
				playerState = STATE_STOPPED;
			}
			onStateChanged(playerState);
		}

		@Override
		public boolean onError(final int what, final int extra) {
			SspLog.error(TAG, adData.getIdentifier()
					+ ", onError ——> STATE_ERROR ———— what："
					+ what + ", extra: " + extra);

			// An error code of -38 in either argument is returned as handled, with no reset, retry
			// or report.
			if ((what == -38) || (extra == -38)) {
				return true;
			}

			// HTTP error is the default; a what of -100 is reported as a timeout.
			AdEvent event = AdEvent.AD_EVENT_FAILURE_HTTP_ERROR;
			if (what == -100) {
				event = AdEvent.AD_EVENT_FAILURE_TIMEOUT;
			}

			if (mediaPlayer != null) {
				// The reset comes before any retry so that requestPlayback can open the wrapper
				// again.
				mediaPlayer.reset();
			}
			// Retries while retryTimeouts has an entry at retryCount, or once more after the first
			// attempt for an HTTP error. Example: with two timeouts, the first failure leaves
			// retryCount 1 and 2 > 1 retries; the second leaves 2, so the error is reported. With
			// no timeouts, an HTTP error retries once, but a timeout does not retry.
			if (mediaPlayer != null
					&& (retryTimeouts != null && retryTimeouts.length > retryCount
					|| retryCount == 1 && AdEvent.AD_EVENT_FAILURE_HTTP_ERROR.equals(event))) {
				requestPlayback();
				return true;
			} else {
				playerState = STATE_ERROR;
				Map<String, String> errorMsg = new HashMap<>();

				// The error codes go into the report under the keys pec (what) and pem (extra).
				errorMsg.put("pec", String.valueOf(what));
				errorMsg.put("pem", String.valueOf(extra));

				AdEventReporter.getInstance().report(adData, event, errorMsg);
				onStateChanged(playerState);
			}

			return true;
		}

		@Override
		public void onPrepared() {
			prepared.set(true);
			adData.getIdentifier();

			// A pause issued before preparation stays in effect; otherwise, without a surface, the
			// state stops at STATE_PREPARING until onSurfaceTextureAvailable moves it on.
			if (playerState != STATE_PAUSED) {
				playerState = STATE_PREPARING;
				onStateChanged(playerState);
				if (surfaceAttached.get()) {
					playerState = STATE_PREPARED;
					onStateChanged(playerState);
				}
			}
		}

		@Override
		public boolean onInfo(int what, int extra) {

			adData.getIdentifier();
			// Moving to STATE_PLAYING here is what starts the progress timer in onStateChanged.
			if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
				playerState = STATE_PLAYING;
				onStateChanged(playerState);
				adData.getIdentifier();

			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				// Buffering that starts while paused keeps the paused meaning, so the end of
				// buffering can return to STATE_PAUSED instead of playing.
				if (playerState != STATE_PAUSED && playerState != STATE_BUFFERING_PAUSED) {
					playerState = STATE_BUFFERING;
					adData.getIdentifier();

				} else {
					playerState = STATE_BUFFERING_PAUSED;
					adData.getIdentifier();
				}
				onStateChanged(playerState);
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				if (playerState == STATE_BUFFERING) {
					playerState = STATE_PLAYING;
					onStateChanged(playerState);
					adData.getIdentifier();
				}
				if (playerState == STATE_BUFFERING_PAUSED) {
					playerState = STATE_PAUSED;
					onStateChanged(playerState);
					adData.getIdentifier();
				}
			} else if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
				adData.getIdentifier();
			} else {
				adData.getIdentifier();
			}

			return true;
		}


	};

	/**
	 * The first attempt opens the primary URL and reports a loading event; later attempts open the
	 * backup URL. Example: with timeouts {5000, 8000}, attempt 0 uses 5000, attempt 1 uses 8000,
	 * and any later attempt falls back to 12000.
	 */
	private void requestPlayback() {
		if (mediaPlayer == null) {
			adData.getIdentifier();
			return;
		}

		if (retryCount == 0) {
			videoUrl = adData.getVideoUrl();
			AdEventReporter.getInstance().report(adData, AdEvent.AD_EVENT_LOADING, null);
		} else {
			videoUrl = adData.getBackupVideoUrl();
		}

		int timeout = 12000;
		if (retryTimeouts != null && retryTimeouts.length > retryCount) {
			timeout = retryTimeouts[retryCount];
		}
		// Incremented before opening, so onError sees how many attempts have been made.
		retryCount++;

		// The timeout is set on the class itself, before open, so it covers this open call.
		MediaPlayerWrapper.setTimeout(timeout);
		mediaPlayer.open(adData.getIdentifier(), videoUrl);
		playerState = REQUEST_PREPARING;
		onStateChanged(playerState);
	}

	private void attachSurface() {
		try {
			// Does nothing until onSurfaceTextureAvailable has stored a texture; the Surface is
			// created once and reused on later calls, for example after an error.
			if (surfaceTexture == null) {
				return;
			}

			container.setKeepScreenOn(true);

			if (surface == null) {
				surface = new Surface(surfaceTexture);
			}

			if (mediaPlayer != null) {
				mediaPlayer.setSurface(surface);
				surfaceAttached.set(true);
			}

		} catch (Exception e) {
			SspLog.error(TAG, videoUrl + ", open player error:", e);
		}
	}

	private void stopProgressTimer() {
		synchronized (lock) {

			adData.getIdentifier();

			if (progressExecutor != null) {
				// Both references are cleared so that the next STATE_PLAYING creates a new
				// executor and task.
				progressExecutor.shutdownNow();
				progressExecutor = null;
			}

			if (progressTask != null) {
				progressTask.cancel();
				progressTask = null;
			}
		}
	}

	@Override
	public boolean isEnded() {
		return playerState == STATE_ENDED;
	}

	@Override
	public boolean isPausedAfterEnd() {
		return playerState == STATE_ENDED_PAUSED;
	}

	@Override
	public boolean isStopped() {
		return playerState == STATE_STOPPED;
	}

	@Override
	public boolean isFullscreen() {
		return statusCode == STATUS_FULLSCREEN;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

		adData.getIdentifier();
		// The first time, the texture is stored and attached; later, when the view is attached
		// again, the kept texture is set back on the view instead of using the new one.
		if (surfaceTexture == null) {
			surfaceTexture = surface;
			attachSurface();

		} else {
			textureView.setSurfaceTexture(surfaceTexture);
		}

		int cs = playerState;
		// Completes the prepare handshake if the player was already waiting, and repeats an error
		// state so the overlay can show it.
		if (playerState == STATE_PREPARING) {
			playerState = STATE_PREPARED;
			onStateChanged(playerState);

		} else if (cs == STATE_ERROR) {
			onStateChanged(cs);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning false while a texture is held stops TextureView from releasing it, so it can
		// be reused later; release() frees it instead.
		return surfaceTexture == null;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	@Override
	public int getCurrentPosition() {
		// positionOffset adds the timed time from STATE_ENDED ticks to the player's played
		// duration.
		return mediaPlayer != null ? mediaPlayer.getPlayedDuration() + positionOffset : 0;
	}

	@Override
	public int getOffsetX() {
		return offsetX;
	}

	@Override
	public AdData getAdData() {
		return adData;
	}

	@Override
	public int getDurationLimit() {
		return durationLimit;
	}

	@Override
	public void setBackgroundColor(@ColorInt int color) {
		container.setBackgroundColor(color);
	}

	@Override
	public int getPlaybackPosition() {
		return playbackPosition;
	}

	@Override
	public PlaybackCallback getAdCallback() {
		return adCallback;
	}

	@Override
	public void replay() {
		restart();
	}

	@Override
	public void restart() {

		if (mediaPlayer == null) {
			return;
		}
		try {

			adData.getIdentifier();

			if (playerState == REQUEST_PREPARING) {
				mediaPlayer.start();
				playerState = REQUEST_PREPARING;
				onStateChanged(playerState);

			} else if (playerState == STATE_PAUSED) {
				mediaPlayer.start();
				playerState = STATE_PLAYING;
				onStateChanged(playerState);

			} else if (playerState == STATE_BUFFERING_PAUSED) {
				mediaPlayer.start();
				playerState = STATE_BUFFERING;
				onStateChanged(playerState);

			} else if (playerState == STATE_PLAY_COMPLETED || playerState == STATE_STOPPED) {
				mediaPlayer.rewind();
				mediaPlayer.play();

			} else if (playerState == STATE_ERROR) {
				mediaPlayer.reset();
				attachSurface();
				mediaPlayer.open(adData.getIdentifier(), videoUrl);

			} else if (playerState == STATE_ENDED_PAUSED) {
				// The progress task is still scheduled at this point, and updateProgress ticks
				// only in STATE_ENDED, so switching between ENDED and ENDED_PAUSED pauses and
				// resumes the timed countdown.
				playerState = STATE_ENDED;
				onStateChanged(playerState);

			} else if (playerState == STATE_PREPARED) {
				mediaPlayer.start();
				playerState = STATE_PLAYING;
			} else {
				adData.getIdentifier();
			}

		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	public void pause() {

		if (mediaPlayer == null) {
			return;
		}

		try {
			adData.getIdentifier();

			// Playing and preparing states become STATE_PAUSED; buffering becomes
			// STATE_BUFFERING_PAUSED, so restart can go back to buffering.
			if (playerState == STATE_PLAYING
					|| playerState == REQUEST_PREPARING
					|| playerState == STATE_PREPARED) {
				mediaPlayer.pause();
				playerState = STATE_PAUSED;
				onStateChanged(playerState);

			} else if (playerState == STATE_BUFFERING) {
				mediaPlayer.pause();
				playerState = STATE_BUFFERING_PAUSED;
				onStateChanged(playerState);

			} else if (playerState == STATE_ENDED) {
				playerState = STATE_ENDED_PAUSED;
				onStateChanged(playerState);
			}

		} catch (Exception e) {
			adData.getIdentifier();
		}
	}

	@Override
	public void release() {

		// The timer is stopped first so no tick reads the player while it is being released; the
		// overlay is told even if releasing throws.
		stopProgressTimer();

		statusCode = 30;
		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}

			if (container != null) {
				container.removeView(textureView);
			}

			if (surface != null) {
				surface.release();
				surface = null;
			}

			if (surfaceTexture != null) {
				surfaceTexture.release();
				surfaceTexture = null;

			}
			playerState = STATE_IDLE;

		} catch (Throwable e) {
			SspLog.error("releasePlayer", e);
		}

		if (overlayView != null) {
			overlayView.onRelease();
		}
	}

	@Override
	public void reset() {
		try {
			// Clears the position and the prepared flag and resets the wrapper, but leaves
			// playerState unchanged.
			playbackPosition = 0;
			prepared.set(false);
			if (mediaPlayer != null) {
				mediaPlayer.reset();
			}
		} catch (Exception e) {
			SspLog.error(TAG, adData.getIdentifier() + "", e);
		}
	}

	@Override
	public boolean isIdle() {
		return playerState == STATE_IDLE;
	}

	@Override
	public boolean isPreparing() {
		return playerState == STATE_PREPARING;
	}

	@Override
	public boolean isBuffering() {
		return playerState == STATE_BUFFERING;
	}

	@Override
	public boolean isPausedBuffering() {
		return playerState == STATE_BUFFERING_PAUSED;
	}

	@Override
	public boolean isPlaying() {
		return playerState == STATE_PLAYING;
	}

	@Override
	public boolean isPaused() {
		return playerState == STATE_PAUSED;
	}

	public void loadAd(@NonNull AdData ad) {
		try {
			adData = ad;
			retryTimeouts = adData.getRetryTimeouts();

			// loadAndPlay
			positionOffset = 0;
			this.retryCount = 0;
			requestPlayback();
		} catch (Exception e) {
			adData.getIdentifier();
			playerState = STATE_ERROR;
			onStateChanged(playerState);
		}
	}

	public void loadAdWithOffsets(@NonNull AdData ad, int offsetX,
								  int durationLimit) {
		// Stored before loadAd, because loadAd does not change them and updateProgress reads them
		// on every tick.
		this.offsetX = offsetX;
		this.durationLimit = durationLimit;
		adDuration = ad.getDuration();
		this.loadAd(ad);
	}

	public void setAdCallback(@NonNull PlaybackCallback adCallback) {
		this.adCallback = adCallback;
	}

	/**
	 * setCallback, setCore, setPlayer, setController, bindAdData, setAdData and bind each only
	 * forward to the method they call.
	 */
	public void setCallback(@NonNull PlaybackCallback adCallback) {
		setAdCallback(adCallback);
	}

	public void setCore(PlayerOverlayView view) {
		setOverlayView(view);
	}

	public void setPlayer(PlayerOverlayView view) {
		setOverlayView(view);
	}

	public void setController(PlayerOverlayView view) {
		setOverlayView(view);
	}

	public void bindAdData(@NonNull AdData ad) {
		loadAd(ad);
	}

	public void setAdData(@NonNull AdData ad) {
		loadAd(ad);
	}

	public void bind(@NonNull AdData ad, int offsetX, int durationLimit) {
		loadAdWithOffsets(ad, offsetX, durationLimit);
	}

	/** Starts playback once the player is prepared. */
	public void onPrepared() {
		restart();
	}

	public void setOverlayView(PlayerOverlayView view) {
		try {
			// The previous overlay is removed before the new one is added at full size above the
			// texture view; any exception here is ignored.
			container.removeView(overlayView);
			overlayView = view;
			overlayView.reset();
			overlayView.setPlayer(this);

			LayoutParams layoutParams = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			container.addView(overlayView, layoutParams);
		} catch (Exception e) {
			adData.getIdentifier();
		}
	}

	@Override
	public void seekTo(final long msec) {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.seekTo(msec);
			}
		} catch (Exception e) {
			SspLog.error(TAG, adData.getIdentifier() + "", e);
		}
	}

	@Override
	public void setVolume(final float leftVolume, final float rightVolume) {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.setVolume(leftVolume, rightVolume);
			}
		} catch (Exception e) {
			SspLog.error(TAG, adData.getIdentifier() + "", e);
		}
	}

	protected final void onStateChanged(final int state) {
		adData.getIdentifier();

		// Error and stopped states stop the timer; STATE_PLAYING replaces any existing timer with
		// a new task scheduled at once and then every second; STATE_PAUSED stops it. Other states
		// leave a running timer in place.
		if (state == STATE_ERROR || state == STATE_STOPPED) {
			stopProgressTimer();

		} else if (state == STATE_PLAYING) {
			stopProgressTimer();

			synchronized (lock) {

				adData.getIdentifier();

				if (progressTask == null) {
					progressTask = new TimerTask() {
						@Override
						public void run() {
							PlayerView.this.updateProgress();
						}
					};
				}
				if (progressExecutor == null) {
					progressExecutor = Executors.newScheduledThreadPool(1);
				}
				progressExecutor.scheduleAtFixedRate(progressTask, 0, 1, TimeUnit.SECONDS);
			}
		} else if (state == STATE_PAUSED) {
			stopProgressTimer();
		}

		// The overlay is notified through ExecutorHelper with the state value passed in, not with
		// the field, which may change before the runnable runs.
		ExecutorHelper.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (container != null) {
					overlayView.onStateChanged(state);
				}
			}

		});
	}

	protected final void updateProgress() {
		try {
			if (playerState == STATE_PLAYING) {
				playbackPosition =
						mediaPlayer != null ?
								mediaPlayer.getCurrentPosition() : 0;
				// The third argument is the time left: example, durationLimit 15000 and position
				// 4000 give 11000; Integer.MAX_VALUE is passed through unchanged, with no limit.
				overlayView.onProgress(playbackPosition, offsetX, durationLimit != Integer.MAX_VALUE
						? durationLimit - playbackPosition : Integer.MAX_VALUE);
			} else if (playerState == STATE_ENDED) {
				// Example with adDuration 3000: the ticks raise positionOffset to 1000 and 2000
				// and advance the position each time; at 3000 the check fails and STATE_STOPPED
				// stops the timer.
				positionOffset += 1000;
				if (adDuration > positionOffset) {
					playbackPosition += 1000;
					overlayView.onProgress(playbackPosition,
							offsetX,
							durationLimit != Integer.MAX_VALUE ? durationLimit - playbackPosition
									: Integer.MAX_VALUE);
				} else {
					playerState = STATE_STOPPED;
					onStateChanged(playerState);
				}
			}

		} catch (Exception e) {
			adData.getIdentifier();
		}
	}

}
