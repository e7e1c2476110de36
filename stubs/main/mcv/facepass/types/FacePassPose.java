// Stands in for the FacePass SDK type mcv.facepass.types.FacePassPose (vendor jar, no registry serves it).
package mcv.facepass.types;

/**
 * 人脸角度
 */
public class FacePassPose {

    public float yaw;

    public float pitch;

    public float roll;

    public FacePassPose(float yaw, float pitch, float roll) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }
}
