// Stands in for the FacePass SDK type mcv.facepass.types.FacePassLivenessResult (vendor jar, no registry serves it).
package mcv.facepass.types;

/**
 * 活体检测结果
 */
public class FacePassLivenessResult {

    public long trackId;

    public float livenessScore;

    /**
     * 活体检测状态，0 表示非假体
     */
    public int FacePassLivenessResultType;

    public FacePassLivenessResult(long trackId, float livenessScore, int FacePassLivenessResultType) {
        this.trackId = trackId;
        this.livenessScore = livenessScore;
        this.FacePassLivenessResultType = FacePassLivenessResultType;
    }
}
