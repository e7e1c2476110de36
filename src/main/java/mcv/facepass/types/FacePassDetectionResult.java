/*
 * Carries one frame's detection output: the face list, frame images, per-track feedback and the
 * message bytes.
 */
package mcv.facepass.types;

/**
 * 检测结果
 */
public class FacePassDetectionResult {
    /***
     * 人脸属性列表
     */
    public FacePassFace[] faceList;

    /**
     * 当前帧的图片
     */
    public FacePassImage[] images;


    /**
     * 跟踪结果反馈
     */
    public FacePassDetectionFeedback[] feedback;

    public byte[] message;

    /**
     * IR-filter result
     */
    public boolean noIRRect;

    /**
     * Construct a FacePass detection result
     */
    public FacePassDetectionResult(byte[] message,FacePassFace[] faceList, FacePassImage[] images,
                                   FacePassDetectionFeedback[] feedback) {
        this.message = message;
        this.faceList = faceList;
        this.images = images;
        this.feedback = feedback;
    }

    /**
     * This constructor sets noIRRect and leaves feedback null. The other constructor sets feedback
     * and leaves noIRRect false, so which fields are meaningful depends on the constructor used.
     */
    public FacePassDetectionResult(byte[] message, FacePassFace[] faceList, FacePassImage[] images,
                                   boolean noIRRect) {
        this.message = message;
        this.faceList = faceList;
        this.images = images;
        this.noIRRect = noIRRect;
    }
}
