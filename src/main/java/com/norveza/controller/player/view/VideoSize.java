package com.norveza.controller.player.view;

import android.view.View;

/**
 * A render view's video size, sample aspect, rotation and aspect ratio, and the size it measures
 * to: the video (its sample aspect and rotation applied) fitted inside the given space, or the
 * whole space.
 */
final class VideoSize {
    int videoWidth;
    int videoHeight;
    int sarNum;
    int sarDen;
    int rotation;
    int aspectRatio;

    int[] measure(int widthSpec, int heightSpec) {
        int width = View.getDefaultSize(videoWidth, widthSpec);
        int height = View.getDefaultSize(videoHeight, heightSpec);
        // With an aspect ratio set, or with no video size known yet, the view takes the whole
        // space.
        if (aspectRatio != 0 || videoWidth <= 0 || videoHeight <= 0) {
            return new int[]{width, height};
        }
        // For example, 1920x1080 with a 4:3 sample aspect gives 1.778 * 4/3 = 2.370. Rotated 90
        // degrees, that becomes 0.422.
        double ratio = (double) videoWidth / videoHeight;
        if (sarNum > 0 && sarDen > 0) {
            ratio = ratio * sarNum / sarDen;
        }
        if (rotation == 90 || rotation == 270) {
            ratio = 1 / ratio;
        }
        // For example, a 1000x1000 space at ratio 1.778 keeps width 1000 and gets height 562.
        if (width > height * ratio) {
            width = (int) (height * ratio);
        } else {
            height = (int) (width / ratio);
        }
        return new int[]{width, height};
    }
}
