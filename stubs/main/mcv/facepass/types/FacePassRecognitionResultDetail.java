// Stands in for the FacePass SDK class behind FacePassRecognitionResult.detail (vendor jar, no registry serves it).
package mcv.facepass.types;

/**
 * 识别分数详情；livenessScore 为 -1 时未做活体检测
 */
public class FacePassRecognitionResultDetail {

    public float searchScore;

    public float livenessScore;

    public float livenessThreshold;

    public FacePassRecognitionResultDetail(float searchScore, float livenessScore, float livenessThreshold) {
        this.searchScore = searchScore;
        this.livenessScore = livenessScore;
        this.livenessThreshold = livenessThreshold;
    }
}
