package com.norvabex.sspsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: Robolectric's media player as the video stand-in, and waiting on the main looper. */
public final class VideoTests {
    private VideoTests() {
    }

    /** Every source plays for durationMs and renders its first frame 1 ms in; returns the players as they are made. */
    public static List<MediaPlayer> fakeVideos(int durationMs) {
        // The provider is static and answers for every data source, so each test sets it again.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Preparation takes no delay, so a player is prepared as soon as the looper runs.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
            info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
        List<MediaPlayer> players = new ArrayList<>();
        // Players are added as the shadow creates them. Callers can read the list after a load.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    /**
     * The surface Robolectric never makes for a TextureView; then plays the first frame. From here on
     * frames are drawn (1 ms apart) only as media time passes, else endless animations move the clock.
     */
    public static void surfaceReady(TextureView.SurfaceTextureListener view) {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        // SurfaceTexture(0) with a 640x360 size is handed straight to the view's listener.
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        advance(1);
    }

    /** Plays ms of media time. */
    public static void advance(long ms) {
        // idleFor moves the paused main-looper clock and runs every message that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper, its clock stepMs per about 10 ms of real time, until done holds (60 s at most). */
    public static void runUntil(BooleanSupplier done, long stepMs) throws InterruptedException {
        // The 60 s deadline is in real time, separate from the looper clock that advance moves.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            advance(stepMs);
            // The sleep gives background threads and the servers time to answer while the looper
            // clock barely moves.
            Thread.sleep(10);
        }
    }

    /** Waits for condition, 1 ms of media time a step. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At 1 ms per 10 ms of real time, a 200 ms timeout takes about 2 s of real time to fire.
        runUntil(condition, 1);
    }
}
