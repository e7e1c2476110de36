/*
 * Describes how a face SDK handle is built: which model files to load, which features are on, and
 * the limits for face size, pose, blur, brightness, search and liveness. isInvalidParams checks a
 * full setup, including the models and a readable, writable root directory.
 * isInvalidThresholdParams checks only the numeric limits. Both return true when something is
 * wrong and false when everything passes.
 */
package mcv.facepass.types;

import android.text.TextUtils;

import java.io.File;

public class FacePassConfig {

    /**
     * Pose and blur model
     */
    public FacePassModel poseBlurModel = null;

    /**
     * Liveness model
     */
    public FacePassModel livenessModel = null;

    /**
     * RGBIR Liveness model
     */
    public FacePassModel rgbIrLivenessModel = null;

    /**
     * Search model
     */
    public FacePassModel searchModel = null;

    /**
     * Detect model
     */
    public FacePassModel detectModel = null;

    /**
     * Required by isInvalidParams, like detectModel; leaving it null makes the whole config
     * invalid.
     */
    public FacePassModel detectRectModel = null;
    /**
     * landmark model
     */
    public FacePassModel landmarkModel = null;

    /**
     * smile model
     */
    public FacePassModel smileModel = null;
    /**
     * ageGender model
     */
    public FacePassModel ageGenderModel = null;

    /**
     * liveness gpu cache
     */
    public FacePassModel livenessGPUCache = null;

    /**
     * occlusionFilter model
     */
    public FacePassModel occlusionFilterModel = null;

    /**
     * mouthOccAttribute model
     */
    public FacePassModel mouthOccAttributeModel = null;

    /**
     * Determine the liveness open or not. livenessModel is needed when
     * livenessEnabled is true (default)
     */
    public boolean livenessEnabled;

    /**
     * support face.rgbIrLiveness
     */
    public boolean rgbIrLivenessEnabled = false;

    /**
     * support face.smile
     */
    public boolean smileEnabled = false;

   /**
    *support maxface
    */
    public boolean maxFaceEnabled = false;

    /**
     *support occlusion filter
     */
    public boolean occlusionFilterEnabled = false;

    /**
     * support mouthOccAttribute
     */
    public boolean mouthOccAttributeEnabled = false;

    /**
     * support liveness use gpu
     */
    public boolean livenessGPUEnabled = false;

    /**
     *  support ageGender
     */
    public boolean ageGenderEnabled = false;


    /**
     * Search threshold value, default 76
     */
    public float searchThreshold;

    /**
     * Liveness threshold is needed when livenessEnabled is true
     */
    public float livenessThreshold;

    /**
     * Face min threshold
     */
    public int faceMinThreshold = 100;

    /**
     * Face pose threshold
     */
    public FacePassPose poseThreshold = new FacePassPose(30.0f, 30.0f, 30.0f);

    /**
     * Face blur threshold
     */
    public float blurThreshold = 0.5f;

    /**
     * Face val low brightness threshold
     */
    public float lowBrightnessThreshold = 70.0f;

    /**
     * Face val high brightness threshold
     */
    public float highBrightnessThreshold = 210.f;

    /**
     * Face val std brightness threshold
     */
    public float brightnessSTDThreshold = 80.0f;

    /**
     * retry count
     */
    public int retryCount;

    /**
     * The direction of the image
     */
    public int rotation = 0;

    /**
     * os file path
     */
    public String fileRootPath = null;

    /**
     * Returns true on the first broken rule and false only when every rule passes. Before
     * checking, it overwrites ageGenderEnabled from whether ageGenderModel is set. It also
     * overwrites livenessGPUEnabled from whether a GPU cache exists alongside a liveness or RGB-IR
     * liveness model. Values the caller set for those two flags therefore have no effect.
     */
    public boolean isInvalidParams() {
        ageGenderEnabled = (this.ageGenderModel != null);
        livenessGPUEnabled = (livenessModel != null && livenessGPUCache != null ) || (rgbIrLivenessModel != null && livenessGPUCache != null) ;
        // A null or empty root path fails at once. The directory test below is computed here but
        // only applied in the final model check.
        if(TextUtils.isEmpty(this.fileRootPath))
            return true;
        File file = new File(this.fileRootPath);
        boolean isValid = file.isDirectory() && file.canRead() && file.canWrite();

        // Ranges are inclusive: faceMinThreshold 0 to 512, blur 0 to 1, search 0 to 100. For
        // example, a searchThreshold of 100 passes and 100.5 fails.
        if (faceMinThreshold < 0 || faceMinThreshold > 512)
            return true;
        if (blurThreshold > 1.0f || blurThreshold < 0)
            return true;
        if (searchThreshold > 100 || searchThreshold < 0)
            return true;
        // The liveness threshold is range-checked only when plain liveness or RGB-IR liveness is
        // on.
        if (livenessEnabled && (livenessThreshold > 100 || livenessThreshold < 0))
            return true;
        if (rgbIrLivenessEnabled && (livenessThreshold > 100 || livenessThreshold < 0))
            return true;
        // Each pose angle must lie between 0 and 90. A null poseThreshold fails here, before its
        // fields are read.
        if (poseThreshold == null || poseThreshold.yaw < 0 || poseThreshold.yaw > 90)
            return true;
        if (poseThreshold.pitch < 0 || poseThreshold.pitch > 90)
            return true;
        if (poseThreshold.roll < 0 || poseThreshold.roll > 90)
            return true;
        // Low must not exceed high, and both must stay between 0 and 255. The defaults, 70 and
        // 210, pass; low 220 with high 210 fails.
        if (highBrightnessThreshold < lowBrightnessThreshold || lowBrightnessThreshold > 255
                || lowBrightnessThreshold < 0
                || highBrightnessThreshold > 255
                || highBrightnessThreshold < 0) {
            return true;
        }
        if (brightnessSTDThreshold > 255 || brightnessSTDThreshold < 0)
            return true;

        // Only the four right angles are accepted; 45 or -90 fails.
        if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270)
            return true;
        if (retryCount < 0) {
            return true;
        }
        // The pose/blur, search, detect, detect-rect and landmark models are always required. Each
        // optional model is required only when its flag is on, and the root path must be a
        // readable, writable directory.
        if (poseBlurModel == null || searchModel == null || detectModel == null || detectRectModel == null
                || landmarkModel == null
                || (smileEnabled && smileModel == null)
                || (livenessEnabled && livenessModel == null)
                || (rgbIrLivenessEnabled && rgbIrLivenessModel == null)
                || (livenessGPUEnabled && livenessGPUCache == null)
                || (ageGenderEnabled && ageGenderModel == null)
                || (occlusionFilterEnabled && occlusionFilterModel == null)
                || (mouthOccAttributeEnabled && mouthOccAttributeModel == null)
                || !isValid)
            return true;
        return false;
    }

    /**
     * Applies the same numeric checks as isInvalidParams. It changes no flags and does not check
     * models, the path, rotation or retryCount.
     */
    public boolean isInvalidThresholdParams() {

        if (faceMinThreshold < 0 || faceMinThreshold > 512)
            return true;
        if (blurThreshold > 1.0f || blurThreshold < 0)
            return true;
        if (searchThreshold > 100 || searchThreshold < 0)
            return true;
        if (livenessEnabled && (livenessThreshold > 100 || livenessThreshold < 0))
            return true;
        if (rgbIrLivenessEnabled && (livenessThreshold > 100 || livenessThreshold < 0))
            return true;
        if (poseThreshold == null || poseThreshold.yaw < 0 || poseThreshold.yaw > 90)
            return true;
        if (poseThreshold.pitch < 0 || poseThreshold.pitch > 90)
            return true;
        if (poseThreshold.roll < 0 || poseThreshold.roll > 90)
            return true;
        if (highBrightnessThreshold < lowBrightnessThreshold || lowBrightnessThreshold > 255
                || lowBrightnessThreshold < 0
                || highBrightnessThreshold > 255
                || highBrightnessThreshold < 0) {
            return true;
        }
        if (brightnessSTDThreshold > 255 || brightnessSTDThreshold < 0)

            return true;
        return false;
    }

    /**
     * Defaults are liveness on, search threshold 76, liveness threshold 50 and two retries. All
     * other fields keep their declared initializers.
     */
    public FacePassConfig(){
        livenessEnabled = true;
        searchThreshold = 76.0f;
        livenessThreshold = 50.0f;
        retryCount = 2;
    }

    /**
     * Sets only the size, pose, blur and brightness limits. The no-argument constructor is not
     * called, so livenessEnabled stays false and searchThreshold, livenessThreshold and retryCount
     * stay 0.
     */
    public FacePassConfig(int faceMinThreshold, float yaw, float pitch, float roll, float blurThreshold, float lowBrightnessThreshold, float highBrightnessThreshold, float brightnessSTDThreshold) {
        this.faceMinThreshold = faceMinThreshold;
        //face pose threshold
        this.poseThreshold = new FacePassPose(yaw, pitch, roll);
        //face blur threshold
        this.blurThreshold = blurThreshold;
        //Face val brightness threshold
        this.lowBrightnessThreshold = lowBrightnessThreshold;
        this.highBrightnessThreshold = highBrightnessThreshold;
        this.brightnessSTDThreshold = brightnessSTDThreshold;
    }
}
