// Stands in for the FacePass SDK type mcv.facepass.types.FacePassFace (vendor jar, no registry serves it).
package mcv.facepass.types;

/**
 * 一张检测到的人脸
 */
public class FacePassFace {

    public long trackId;

    public FacePassRect rect;

    /**
     * 口罩属性
     */
    public FacePassMouthOccAttr mouthOccAttr;

    /**
     * set by FacePassHandler.IRfilter
     */
    public boolean ifIRPassed;

    public FacePassFace(long trackId, FacePassRect rect, FacePassMouthOccAttr mouthOccAttr) {
        this.trackId = trackId;
        this.rect = rect;
        this.mouthOccAttr = mouthOccAttr;
    }
}
