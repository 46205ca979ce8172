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

    void setVideoSampleAspectRatio(int sarNum, int sarDen);

    void setVideoRotation(int degree);

    void setAspectRatio(int aspectRatio);

    void addRenderCallback(@NonNull RenderCallback callback);

    void removeRenderCallback(@NonNull RenderCallback callback);

    interface RenderSurface {
        @NonNull
        RenderView getRenderView();

        void bindToMediaPlayer(MediaPlayerCore mp);
    }

    interface RenderCallback {
        void onSurfaceCreated(@NonNull RenderSurface surface, int width, int height);

        void onSurfaceChanged(@NonNull RenderSurface surface, int format, int width, int height);

        void onSurfaceDestroyed(@NonNull RenderSurface surface);
    }

    /**
     * The measured size of a render view: the video (its sample aspect and rotation applied) fitted
     * inside the given space, or the whole space.
     */
    static int[] measure(int widthSpec, int heightSpec, int videoWidth, int videoHeight, int sarNum, int sarDen,
                         int rotation, int aspectRatio) {
        int width = View.getDefaultSize(videoWidth, widthSpec);
        int height = View.getDefaultSize(videoHeight, heightSpec);
        if (aspectRatio != 0 || videoWidth <= 0 || videoHeight <= 0) {
            return new int[]{width, height};
        }
        double ratio = (double) videoWidth / videoHeight;
        if (sarNum > 0 && sarDen > 0) {
            ratio = ratio * sarNum / sarDen;
        }
        if (rotation == 90 || rotation == 270) {
            ratio = 1 / ratio;
        }
        if (width > height * ratio) {
            width = (int) (height * ratio);
        } else {
            height = (int) (width / ratio);
        }
        return new int[]{width, height};
    }
}
