// Stands in for the FacePass SDK type mcv.facepass.types.FacePassRecognitionResult (vendor jar, no registry serves it).
package mcv.facepass.types;

/**
 * 1:N 识别结果
 */
public class FacePassRecognitionResult {

    public long trackId;

    /**
     * 识别到的人脸 token，未通过时为 null
     */
    public byte[] faceToken;

    /**
     * 0 通过，4 未通过
     */
    public int facePassRecognitionResultType;

    public FacePassRecognitionResultDetail detail;

    public FacePassRecognitionResult(long trackId, byte[] faceToken, int facePassRecognitionResultType,
                                     FacePassRecognitionResultDetail detail) {
        this.trackId = trackId;
        this.faceToken = faceToken;
        this.facePassRecognitionResultType = facePassRecognitionResultType;
        this.detail = detail;
    }
}
