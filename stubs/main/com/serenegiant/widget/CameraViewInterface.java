package com.serenegiant.widget;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * Stand-in for the UVCCamera library's (saki4510t, com.serenegiant) CameraViewInterface, with only
 * the members this app calls: the view a UVC camera previews on, and the callback of its surface.
 */
public interface CameraViewInterface {

    interface Callback {
        void onSurfaceCreated(CameraViewInterface view, Surface surface);

        void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height);

        void onSurfaceDestroy(CameraViewInterface view, Surface surface);
    }

    void onResume();

    void onPause();

    void setCallback(Callback callback);

    SurfaceTexture getSurfaceTexture();

    boolean hasSurface();
}
