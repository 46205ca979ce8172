/*
 * Wraps the view's SurfaceTexture in a Surface and relays its lifecycle to the registered
 * RenderCallbacks. Each callback gets the same renderSurface handle, and through it can bind the
 * current Surface to a player. The video geometry setters store their values in VideoSize and
 * request a layout. onMeasure then asks VideoSize for the fitted size. The surface field is shared
 * state: it is set when the texture becomes available and released when it is destroyed.
 */
package com.norveza.controller.player.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import media.lib.player.core.MediaPlayerCore;

/**
 * RenderView on a TextureView: the player draws to a Surface over its texture.
 */
public class TextureRenderView extends TextureView implements RenderView, TextureView.SurfaceTextureListener {
    /**
     * Copy-on-write lets a callback add or remove callbacks while the loops below run, because
     * each loop walks a snapshot.
     */
    private final List<RenderCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Null before the texture is available and again after it is destroyed; addRenderCallback
     * checks it to decide whether to announce the surface at once.
     */
    private Surface surface;
    private final RenderSurface renderSurface = new RenderSurface() {
        @NonNull
        @Override
        public RenderView getRenderView() {
            return TextureRenderView.this;
        }

        // Reads the surface field at call time, so binding after the texture is destroyed hands
        // the player null.
        @Override
        public void bindToMediaPlayer(MediaPlayerCore mp) {
            mp.setSurface(surface);
        }
    };
    private final VideoSize size = new VideoSize();

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        return false;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        size.videoWidth = videoWidth;
        size.videoHeight = videoHeight;
        // The layout pass reruns onMeasure, which picks up the new values.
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
        // The view itself is rotated, and VideoSize inverts the ratio for 90 or 270, so a
        // 1920x1080 video at 90 fits as 0.5625.
        setRotation(degree);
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
        if (surface != null) {
            // A late callback gets creation at once with the view's current size, but no
            // onSurfaceChanged.
            callback.onSurfaceCreated(renderSurface, getWidth(), getHeight());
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
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
        // A new Surface is built each time the texture becomes available.
        surface = new Surface(texture);
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceCreated(renderSurface, width, height);
            callback.onSurfaceChanged(renderSurface, PixelFormat.RGBA_8888, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceChanged(renderSurface, PixelFormat.RGBA_8888, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceDestroyed(renderSurface);
        }
        // Released only after every callback has heard onSurfaceDestroyed, so they can unbind
        // while it is still valid. Returning true lets TextureView release the texture.
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
    }
}
