/*
 * Sizes the texture to the largest box of the video's aspect ratio that fits the measured space,
 * shrinking one side only; with no video size known it keeps the default size.
 */
package com.norvabex.sspsdk.component.player.widget;

import android.content.Context;
import android.view.TextureView;

/**
 * A TextureView that keeps the video's aspect ratio inside the space it is given.
 */
public class ScalableTextureView extends TextureView {
    private int videoWidth;
    private int videoHeight;

    public ScalableTextureView(Context context) {
        super(context);
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Cross-multiplied in long to avoid overflow: a 1920x1080 video in 1080x1920 space
            // gives 1920*1920 > 1080*1080, so the height becomes 1080*1080/1920 = 607.
            if ((long) videoWidth * height > (long) width * videoHeight) {
                height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                width = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }
}
