package com.cgfay.cameralibrary.engine.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.HandlerThread;
import com.cgfay.cameralibrary.engine.camera.CameraParam;
import com.cgfay.cameralibrary.engine.listener.OnCameraCallback;
import com.cgfay.cameralibrary.engine.listener.OnCaptureListener;
import java.nio.ByteBuffer;
import standin.camera.FolderFrames;
import standin.camera.FramePump;

/**
 * Stand-in for the CainCamera library's (com.cgfay) PreviewRenderer singleton, with only the members
 * this app calls. The camera opens when a surface is bound after initRenderer: camera 0 (visible
 * light) or 1 (infrared), whose frames come from {@link FolderFrames} ("vl" / "ir") at CameraParam's
 * preview size as NV21, 30 per second, to onPreviewCallback on the render thread. takePicture hands
 * the next frame to the capture listener as RGBA pixels. No GL: the beauty filter is not drawn.
 */
public final class PreviewRenderer {

    private static final int PREVIEW_FPS = 30;
    private static final PreviewRenderer INSTANCE = new PreviewRenderer();

    private OnCameraCallback mCameraCallback;
    private OnCaptureListener mCaptureListener;
    private HandlerThread mThread;
    private FramePump mPump;
    private SurfaceTexture mSurface;
    private int mCameraId;
    private volatile boolean mTakePicture;

    private PreviewRenderer() {
    }

    public static PreviewRenderer getInstance() {
        return INSTANCE;
    }

    public synchronized PreviewRenderer setCameraCallback(OnCameraCallback callback) {
        mCameraCallback = callback;
        return this;
    }

    public synchronized PreviewRenderer setCaptureFrameCallback(OnCaptureListener listener) {
        mCaptureListener = listener;
        return this;
    }

    public synchronized void initRenderer(Context context) {
        if (mThread == null) {
            mThread = new HandlerThread("RenderThread");
            mThread.start();
        }
        if (mSurface != null) openCamera();
    }

    public synchronized void bindSurface(SurfaceTexture surface) {
        mSurface = surface;
        if (mThread != null) openCamera();
    }

    public synchronized void unbindSurface() {
        mSurface = null;
        closeCamera();
    }

    /**
     * Does nothing in this stub, while the CainCamera library's renderer passes the new size on to
     * its render thread.
     */
    public void changePreviewSize(int width, int height) {
    }

    /**
     * Does nothing in this stub, while the CainCamera library's renderer asks its render thread to
     * draw a frame.
     */
    public void requestRender() {
    }

    public void takePicture() {
        mTakePicture = true;
    }

    public synchronized void reopenCamera(int cameraId) {
        mCameraId = cameraId;
        closeCamera();
        if (mThread != null && mSurface != null) openCamera();
    }

    public synchronized void switchCamera(int orientation) {
        CameraParam.getInstance().orientation = orientation;
        reopenCamera(mCameraId == 0 ? 1 : 0);
    }

    public synchronized void enableCompare(boolean enable) {
        CameraParam.getInstance().showCompare = enable;
    }

    public synchronized void destroyRenderer() {
        closeCamera();
        if (mThread != null) {
            mThread.quitSafely();
            mThread = null;
        }
    }

    private void openCamera() {
        if (mPump != null) return;
        CameraParam param = CameraParam.getInstance();
        int width = param.getPreviewWidth();
        int height = param.getPreviewHeight();
        FolderFrames frames = new FolderFrames(mCameraId == 0 ? FolderFrames.VISIBLE_LIGHT : FolderFrames.INFRARED);
        mPump = new FramePump(mThread.getLooper(), frames, width, height, false, PREVIEW_FPS, frame -> onFrame(frame, width, height));
        mPump.start();
        if (mCameraCallback != null) mCameraCallback.onCameraOpened();
    }

    private void closeCamera() {
        if (mPump != null) {
            mPump.stop();
            mPump = null;
        }
    }

    private void onFrame(byte[] nv21, int width, int height) {
        OnCameraCallback callback;
        OnCaptureListener capture;
        synchronized (this) {
            callback = mCameraCallback;
            capture = mCaptureListener;
        }
        if (mTakePicture && capture != null) {
            mTakePicture = false;
            capture.onCapture(ByteBuffer.wrap(FolderFrames.nv21ToRgba(nv21, width, height)), width, height);
        }
        if (callback != null) callback.onPreviewCallback(nv21);
    }
}
