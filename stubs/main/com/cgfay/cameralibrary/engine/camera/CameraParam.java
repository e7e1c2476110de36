package com.cgfay.cameralibrary.engine.camera;

import com.cgfay.cameralibrary.engine.model.AspectRatio;

/**
 * Stand-in for the CainCamera library's (com.cgfay) CameraParam singleton, with only the fields this
 * app and the PreviewEngine stand-in set or read. The preview size follows the aspect ratio, 720
 * pixels high as the library's default.
 */
public final class CameraParam {

    /** Beauty filter strengths, 0 to 1. */
    public static final class BeautyParam {
        public float beautyIntensity = 0.5f;
        public float complexionIntensity = 0.5f;
    }

    private static final CameraParam INSTANCE = new CameraParam();

    public final BeautyParam beauty = new BeautyParam();
    public AspectRatio aspectRatio = AspectRatio.Ratio_16_9;
    public int orientation;
    public boolean showFacePoints;
    public boolean showFps;
    public boolean backCamera = true;
    public boolean openBeauty;
    public boolean showCompare;

    private CameraParam() {
    }

    public static CameraParam getInstance() {
        return INSTANCE;
    }

    public int getPreviewHeight() {
        return 720;
    }

    public int getPreviewWidth() {
        return 720 * aspectRatio.width / aspectRatio.height;
    }
}
