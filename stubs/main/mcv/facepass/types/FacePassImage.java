// Stands in for the FacePass SDK type mcv.facepass.types.FacePassImage (vendor jar, no registry serves it).
package mcv.facepass.types;

/**
 * 送入 SDK 的一帧图像
 */
public class FacePassImage {

    public byte[] image;

    public int width;

    public int height;

    public int facePassImageRotation;

    public int facePassImageType;

    /**
     * track of the face this frame was handed back for (detection results)
     */
    public long trackId;

    public FacePassImage(byte[] image, int width, int height, int facePassImageRotation, int facePassImageType) {
        this.image = image;
        this.width = width;
        this.height = height;
        this.facePassImageRotation = facePassImageRotation;
        this.facePassImageType = facePassImageType;
    }
}
