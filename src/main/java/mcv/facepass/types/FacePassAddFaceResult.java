/*
 * Holds the outcome of adding one face: a token, a result code and a rectangle. Only the longest
 * constructor also sets pose and quality values.
 */
package mcv.facepass.types;

/**
 * result of adding a face
 * 
 */

public class FacePassAddFaceResult {
    /**
     * face token of the added face
     */
    public byte[] faceToken;

    /***
     * face rect
     */
    public FacePassRect facePassRect;

    /***
     * face pose
     */
    public FacePassPose pose;

    /***
     * face blur
     */
    public float blur;

    /***
     * face brightness
     */
    public float brightness;

    /***
     * face brightness deviation
     */
    public float deviation;

    /**
     * result code
     */
    public int result;

    public FacePassAddFaceResult(byte[] faceToken, int result, FacePassRect facePassRect) {
        this.result = result;
        this.faceToken = faceToken;
        this.facePassRect = facePassRect;
    }

    /**
     * Builds the rectangle in the order top, left, right, bottom, which is FacePassRect's
     * parameter order.
     */
    public FacePassAddFaceResult(byte[] faceToken, int result, int top, int left, int right, int bottom) {
        this.result = result;
        this.faceToken = faceToken;
        this.facePassRect = new FacePassRect(top, left, right, bottom);
    }

    /**
     * Only this constructor sets pose, blur, brightness and deviation. The shorter constructors
     * leave pose null and the three floats at 0.
     */
    public FacePassAddFaceResult(byte[] faceToken, int result, int top, int left, int right, int bottom, float yaw,
            float pitch, float roll, float blur, float brightness, float deviation) {

        this.result = result;
        this.faceToken = faceToken;
        this.facePassRect = new FacePassRect(top, left, right, bottom);
        this.pose = new FacePassPose(yaw, pitch, roll);
        this.blur = blur;
        this.brightness = brightness;
        this.deviation = deviation;
    }

}
