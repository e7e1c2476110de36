/*
 * Holds the faces found by addFaceDetect, together with the frame and lData. The one-argument
 * constructor leaves image and lData null, so readers must check them.
 */
package mcv.facepass.types;

public class FacePassAddFaceDetectionResult {

    public FacePassImage image;
    public FacePassFace[] faceList;
    public byte[] lData;

    public FacePassAddFaceDetectionResult(byte[] image, int rows, int cols, int format, int rotate, FacePassFace[] faceList, byte[] lData) {
        this.image = new FacePassImage(image, rows, cols,format,rotate);
        this.faceList = faceList;
        this.lData = lData;
    }

    public FacePassAddFaceDetectionResult(FacePassFace[] faceList) {
        this.image = null;
        this.faceList = faceList;
        this.lData = null;

    }
}
