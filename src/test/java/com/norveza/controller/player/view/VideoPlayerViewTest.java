package com.norveza.controller.player.view;

import static com.norvabex.sspsdk.VideoTests.advance;
import static com.norvabex.sspsdk.VideoTests.fakeVideos;
import static com.norvabex.sspsdk.VideoTests.surfaceReady;
import static com.norvabex.sspsdk.VideoTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerViewTest {
    @Test
    public void playsAFileOrAUrlPausesSeeksAndReportsCompletion() throws Exception {
        fakeVideos(10000);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = File.createTempFile("clip", ".mp4");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[64]);
        for (String source : new String[]{"file://" + file.getPath(), "http://localhost/clip.mp4"}) {
            VideoPlayerView view = new VideoPlayerView(activity);
            activity.setContentView(view);
            // Counts of error, seek-complete and completion callbacks; each pass must end at [0,
            // 1, 1].
            int[] heard = new int[3];
            // ++heard[0] > 0 counts the error and always returns true, marking it as handled.
            view.setOnErrorListener((mp, what, extra) -> ++heard[0] > 0);
            view.setOnSeekCompleteListener(mp -> heard[1]++);
            view.setOnCompletionListener(mp -> heard[2]++);
            view.setVideoPath(source);
            view.start();
            surfaceReady((TextureRenderView) view.getChildAt(0));
            waitFor(view::isPlaying);

            advance(2000);
            view.pause();
            assertFalse(view.isPlaying());
            view.seekTo(8000);
            // A 1 ms advance lets the seek finish, so the position reads 8000.
            advance(1);
            assertEquals(8000, view.getCurrentPosition());
            view.start();
            assertTrue(view.isPlaying());
            // 8000 + 2000 reaches the 10000 ms end, so playback stops and completion fires once.
            advance(2000);
            assertFalse(view.isPlaying());
            assertEquals(source, "[0, 1, 1]", Arrays.toString(heard));
        }
    }
}
