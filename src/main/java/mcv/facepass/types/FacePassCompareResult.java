/*
 * Holds the outcome of comparing two face images: a result code, the similarity score and its
 * threshold, each side's detected face, and each side's liveness score. Both liveness scores are
 * measured against one shared liveness threshold.
 */
package mcv.facepass.types;

/**
 * 抽特征并比较，包括质量检测结果
 */
public class FacePassCompareResult {

    public int result;
    public float score;
    /***
     * Get compare threshold
     */
    public float compareThreshold;

    public FacePassFace detectionResult1;
    public FacePassFace detectionResult2;

    /***
     * Get liveness threshold
     */
    public float livenessThreshold;

    /**
     * Get liveness score
     */
    public float livenessScore1;

    /**
     * Get liveness score
     */
    public float livenessScore2;

    /**
     * Arguments map one to one onto fields. The 1 and 2 suffixes follow the order of the two
     * images given to compare.
     */
    public FacePassCompareResult(int result, float score, float compareThreshold, FacePassFace detectionResult1,
            FacePassFace detectionResult2,float livenessThreshold,float livenessScore1,float livenessScore2) {

        this.result = result;
        this.score = score;
        this.compareThreshold = compareThreshold;
        this.detectionResult1 = detectionResult1;
        this.detectionResult2 = detectionResult2;
        this.livenessThreshold = livenessThreshold;
        this.livenessScore1 = livenessScore1;
        this.livenessScore2 = livenessScore2;
    }
}
