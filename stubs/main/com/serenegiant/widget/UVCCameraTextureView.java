package com.serenegiant.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Stand-in for the UVCCamera library's UVCCameraTextureView (this app's fork: the view hands out a
 * {@link CameraViewInterface} made by {@link #initCameraViewInterface()}), with only the members the
 * app calls. Like the library's view it listens to its own SurfaceTexture and passes the surface
 * on to the {@link CameraViewInterface.Callback}; a camera helper may put its own listener in place.
 *
 * <p>A TextureView gets its SurfaceTexture from the hardware renderer, which a host without a GPU
 * (Robolectric) does not run. So once attached and laid out this view makes the SurfaceTexture
 * itself, sets it and calls the listener's onSurfaceTextureAvailable; TextureView itself calls
 * onSurfaceTextureDestroyed on detach.
 */
public class UVCCameraTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private CameraViewInterface mCameraViewInterface;
    private CameraViewInterface.Callback mCallback;
    private Surface mPreviewSurface;
    private boolean mHasSurface;

    public UVCCameraTextureView(Context context) {
        this(context, null);
    }

    public UVCCameraTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UVCCameraTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    public void initCameraViewInterface() {
        if (mCameraViewInterface != null) return;
        mCameraViewInterface = new CameraViewInterface() {
            // onResume and onPause do nothing here, while the library's view creates its render
            // handler on resume when it has a surface and releases it on pause.
            @Override
            public void onResume() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void setCallback(CameraViewInterface.Callback callback) {
                mCallback = callback;
            }

            @Override
            public SurfaceTexture getSurfaceTexture() {
                return UVCCameraTextureView.this.getSurfaceTexture();
            }

            @Override
            public boolean hasSurface() {
                return mHasSurface;
            }
        };
    }

    /** Null until {@link #initCameraViewInterface()} has run. */
    public CameraViewInterface getCameraViewInterface() {
        return mCameraViewInterface;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(this::provideSurface);
    }

    private void provideSurface() {
        if (!isAttachedToWindow() || getSurfaceTexture() != null) return;
        SurfaceTexture surface = new SurfaceTexture(false);
        surface.setDefaultBufferSize(Math.max(1, getWidth()), Math.max(1, getHeight()));
        setSurfaceTexture(surface);
        SurfaceTextureListener listener = getSurfaceTextureListener();
        if (listener != null) {
            listener.onSurfaceTextureAvailable(surface, getWidth(), getHeight());
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mHasSurface = true;
        mPreviewSurface = new Surface(surface);
        if (mCallback != null && mCameraViewInterface != null) {
            mCallback.onSurfaceCreated(mCameraViewInterface, mPreviewSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (mCallback != null && mCameraViewInterface != null && mPreviewSurface != null) {
            mCallback.onSurfaceChanged(mCameraViewInterface, mPreviewSurface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mHasSurface = false;
        if (mCallback != null && mCameraViewInterface != null && mPreviewSurface != null) {
            mCallback.onSurfaceDestroy(mCameraViewInterface, mPreviewSurface);
        }
        if (mPreviewSurface != null) {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
