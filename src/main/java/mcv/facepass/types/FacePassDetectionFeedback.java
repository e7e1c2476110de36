/*
 * Reports tracking feedback for one face in a frame: track id, detection score, rectangle,
 * landmarks, pose, blur, brightness, deviation, smile, the detectFailStep value and the track
 * state.
 */
package mcv.facepass.types;

/**
 * 检测结果反馈
 */
public class FacePassDetectionFeedback {
    public long trackId;
    /**
     * 确认是人脸的score
     */
    public float score;
    /**
     * 人脸矩形框
     */
    public FacePassRect rect;
    /**
     * 关键点
     */
    public FacePassLandmarkMap landmark;
    /**
     * 人脸角度
     */
    public FacePassPose pose;

    /**
     * 人脸模糊度
     */
    public float blur;

    public float brightness;

    public float deviation;

    public float smile;

    public int detectFailStep;

    public int trackState;

    /**
     * Stores the given rectangle, landmark and pose objects by reference; the constructor
     * parameter trackStatus fills trackState.
     */
    public FacePassDetectionFeedback(
            long trackId,
            float score,
            FacePassRect rect,
            FacePassLandmarkMap landmark,
            FacePassPose pose,
            float blur,
            float brightness,
            float deviation,
            float smile,
            int detectFailStep,
            int trackStatus) {
        this.trackId = trackId;
        this.score = score;
        this.rect = rect;
        this.landmark = landmark;
        this.pose = pose;
        this.blur = blur;
        this.brightness = brightness;
        this.deviation = deviation;
        this.smile = smile;
        this.detectFailStep = detectFailStep;
        this.trackState = trackStatus;
    }

    /**
     * Takes flat values instead of objects. The rectangle comes as top, left, right, bottom, and
     * the landmarks come as parallel pointId and point arrays with their count and score. These
     * are wrapped in a new FacePassRect, FacePassLandmarkMap and FacePassPose.
     */
    public FacePassDetectionFeedback(
            long trackId,
            float score,
            int top,int left,int right,int bottom,
            int[] pointId,
            FacePassPoint2f[] point,
            int numOfLandmark,
            float landmarkScore,
            float yaw, float pitch, float roll,
            float blur,float brightness,float deviation,
            float smile,
            int detectFailStep,
            int trackStatus) {

        this.trackId = trackId;
        this.score = score;
        this.rect = new FacePassRect(top,left,right,bottom);
        this.landmark = new FacePassLandmarkMap(pointId ,point , numOfLandmark, landmarkScore);
        this.pose = new FacePassPose(yaw, pitch, roll);
        this.blur = blur;
        this.brightness = brightness;
        this.deviation = deviation;
        this.smile = smile;
        this.detectFailStep = detectFailStep;
        this.trackState = trackStatus;
    }
}
