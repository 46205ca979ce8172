/*
 * Lets a media player draw into a SurfaceView and passes the holder's surface events on to every
 * registered RenderCallback. A callback added while the surface exists is told about it at once,
 * with the last size seen. Video size, sample aspect ratio, rotation and aspect-ratio mode are
 * kept in a VideoSize, and each change requests a new layout so that onMeasure takes the size from
 * it.
 */
package com.norveza.controller.player.view;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import media.lib.player.core.MediaPlayerCore;

/**
 * RenderView on a SurfaceView: the player draws to its holder.
 */
public class SurfaceRenderView extends SurfaceView implements RenderView, SurfaceHolder.Callback {
    /**
     * Copy-on-write, so a callback may add or remove callbacks while an event is being dispatched.
     */
    private final List<RenderCallback> callbacks = new CopyOnWriteArrayList<>();
    private final RenderSurface renderSurface = new RenderSurface() {
        @NonNull
        @Override
        public RenderView getRenderView() {
            return SurfaceRenderView.this;
        }

        @Override
        public void bindToMediaPlayer(MediaPlayerCore mp) {
            // Binding gives the player this view's holder, so it draws straight to the surface.
            mp.setDisplay(getHolder());
        }
    };
    private boolean created;
    /**
     * Sizes start at 0 and change only in surfaceChanged, which follows surfaceCreated; so
     * creation callbacks get 0 the first time and the last known size after a recreation.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private final VideoSize size = new VideoSize();

    public SurfaceRenderView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        return true;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        size.videoWidth = videoWidth;
        size.videoHeight = videoHeight;
        // The surface buffer is fixed to the video's pixel size and scaled to the view's measured
        // size.
        getHolder().setFixedSize(videoWidth, videoHeight);
        requestLayout();
    }

    @Override
    public void setVideoSampleAspectRatio(int sarNum, int sarDen) {
        size.sarNum = sarNum;
        size.sarDen = sarDen;
        requestLayout();
    }

    @Override
    public void setVideoRotation(int degree) {
        size.rotation = degree;
        requestLayout();
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        size.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    public void addRenderCallback(@NonNull RenderCallback callback) {
        callbacks.add(callback);
        if (created) {
            callback.onSurfaceCreated(renderSurface, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void removeRenderCallback(@NonNull RenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] measured = size.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measured[0], measured[1]);
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        created = true;
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceCreated(renderSurface, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceChanged(renderSurface, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // From here on, a newly added callback is not told of a surface until the next creation.
        created = false;
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceDestroyed(renderSurface);
        }
    }
}
