// Stands in for the FacePass SDK type mcv.facepass.types.FacePassRect (vendor jar, no registry serves it).
package mcv.facepass.types;

/**
 * 人脸矩形框
 */
public class FacePassRect {

    public int left;

    public int top;

    public int right;

    public int bottom;

    public FacePassRect(int top, int left, int right, int bottom) {
        this.top = top;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
    }
}
