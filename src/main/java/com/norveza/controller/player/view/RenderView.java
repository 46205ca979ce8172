package com.norveza.controller.player.view;

import android.view.View;

import androidx.annotation.NonNull;

import media.lib.player.core.MediaPlayerCore;

/**
 * A view that shows a MediaPlayerCore's video and tells its callbacks about its surface.
 * Aspect ratio 0 fits the video inside the view; any other value fills the view.
 */
public interface RenderView {
    View getView();

    /** True when the surface's size must reach the video's before playback starts. */
    boolean shouldWaitForResize();

    void setVideoSize(int videoWidth, int videoHeight);

    /**
     * A pixel's width-to-height ratio as num/den. 4/3 means each pixel is drawn 4/3 times as wide
     * as it is tall.
     */
    void setVideoSampleAspectRatio(int sarNum, int sarDen);

    /**
     * In degrees.
     */
    void setVideoRotation(int degree);

    void setAspectRatio(int aspectRatio);

    void addRenderCallback(@NonNull RenderCallback callback);

    void removeRenderCallback(@NonNull RenderCallback callback);

    interface RenderSurface {
        @NonNull
        RenderView getRenderView();

        /**
         * Gives the player this surface to draw on.
         */
        void bindToMediaPlayer(MediaPlayerCore mp);
    }

    interface RenderCallback {
        void onSurfaceCreated(@NonNull RenderSurface surface, int width, int height);

        void onSurfaceChanged(@NonNull RenderSurface surface, int format, int width, int height);

        void onSurfaceDestroyed(@NonNull RenderSurface surface);
    }
}
