// Stands in for the FacePass SDK type mcv.facepass.types.FacePassLandmarkMap (vendor jar, no registry serves it).
package mcv.facepass.types;

/**
 * 关键点
 */
public class FacePassLandmarkMap {

    public int[] pointId;

    public FacePassPoint2f[] point;

    public int numOfLandmark;

    public float landmarkScore;

    public FacePassLandmarkMap(int[] pointId, FacePassPoint2f[] point, int numOfLandmark, float landmarkScore) {
        this.pointId = pointId;
        this.point = point;
        this.numOfLandmark = numOfLandmark;
        this.landmarkScore = landmarkScore;
    }
}
