package com.serenegiant.usbcameracommon;

import android.app.Activity;
import android.hardware.usb.UsbDevice;
import android.os.HandlerThread;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.widget.CameraViewInterface;
import standin.camera.FolderFrames;
import standin.camera.FramePump;

/**
 * Stand-in for the UVCCamera library's UVCCameraHandler (this app's fork: createHandler's last
 * argument is a {@link UvcCameraDataCallBack} that gets every preview frame), with only the members
 * the app calls. The camera is the device of the UsbControlBlock it is opened with; its frames come
 * from {@link FolderFrames}: subfolder "ir" when the device's product name contains "IR", else
 * "vl". They are delivered as NV12 (U before V, the UVC YUV420SP layout the app swaps to NV21) at
 * the handler's size, 30 per second, on the handler's own thread, from startPreview to close.
 */
public final class UVCCameraHandler {

    private static final int PREVIEW_FPS = 30;

    private final int mWidth;
    private final int mHeight;
    private final UvcCameraDataCallBack mCallBack;
    private UsbDevice mDevice;
    private FramePump mPump;
    private HandlerThread mThread;

    private UVCCameraHandler(int width, int height, UvcCameraDataCallBack callBack) {
        mWidth = width;
        mHeight = height;
        mCallBack = callBack;
    }

    public static UVCCameraHandler createHandler(Activity parent, CameraViewInterface cameraView, int width,
            int height, int format, float bandwidthFactor, UvcCameraDataCallBack callBack) {
        // parent, cameraView, format and bandwidthFactor are ignored here, while the library's
        // handler uses them to run the camera on that view at that format and bandwidth.
        return new UVCCameraHandler(width, height, callBack);
    }

    public synchronized boolean isOpened() {
        return mDevice != null;
    }

    public synchronized boolean isEqual(UsbDevice device) {
        return mDevice != null && mDevice.equals(device);
    }

    public synchronized void open(USBMonitor.UsbControlBlock ctrlBlock) {
        // Opens at once on the calling thread here, while the library's handler queues the open to
        // its camera thread.
        if (ctrlBlock == null) return;
        close();
        mDevice = ctrlBlock.getDevice();
    }

    public synchronized void startPreview(Object surface) {
        // The surface argument is ignored, so no preview is drawn, while the library's handler
        // renders the preview into it.
        if (mDevice == null || mPump != null) return;
        String name = mDevice.getProductName();
        boolean ir = name != null && name.contains("IR");
        mThread = new HandlerThread("UVCCamera");
        mThread.start();
        mPump = new FramePump(mThread.getLooper(), new FolderFrames(ir ? FolderFrames.INFRARED : FolderFrames.VISIBLE_LIGHT),
                mWidth, mHeight, true, PREVIEW_FPS, frame -> {
                    try {
                        mCallBack.getData(frame);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
        mPump.start();
    }

    public synchronized void close() {
        if (mPump != null) {
            mPump.stop();
            mPump = null;
        }
        if (mThread != null) {
            mThread.quitSafely();
            mThread = null;
        }
        mDevice = null;
    }
}
