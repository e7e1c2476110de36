package com.cgfay.cameralibrary.engine;

import android.app.Activity;
import com.cgfay.cameralibrary.engine.camera.CameraParam;
import com.cgfay.cameralibrary.engine.model.AspectRatio;

/** Stand-in for the CainCamera library's (com.cgfay) PreviewEngine builder: each call sets CameraParam. */
public final class PreviewEngine {

    private final CameraParam mParam = CameraParam.getInstance();

    private PreviewEngine() {
    }

    /**
     * This stub ignores the activity, while the CainCamera library's PreviewEngine.from keeps a
     * reference to it for starting its preview screen.
     */
    public static PreviewEngine from(Activity activity) {
        return new PreviewEngine();
    }

    public PreviewEngine setCameraRatio(AspectRatio ratio) {
        mParam.aspectRatio = ratio;
        return this;
    }

    public PreviewEngine orientation(int degree) {
        mParam.orientation = degree;
        return this;
    }

    public PreviewEngine showFacePoints(boolean show) {
        mParam.showFacePoints = show;
        return this;
    }

    public PreviewEngine showFps(boolean show) {
        mParam.showFps = show;
        return this;
    }

    public PreviewEngine backCamera(boolean back) {
        mParam.backCamera = back;
        return this;
    }

    public PreviewEngine beautyComplexionIntensity(float intensity) {
        mParam.beauty.complexionIntensity = intensity;
        return this;
    }

    public PreviewEngine beautySmoothIntensity(float intensity) {
        mParam.beauty.beautyIntensity = intensity;
        return this;
    }

    public PreviewEngine isOpenBeauty(boolean open) {
        mParam.openBeauty = open;
        return this;
    }
}
