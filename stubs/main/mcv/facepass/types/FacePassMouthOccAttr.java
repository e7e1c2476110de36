// Stands in for the FacePass SDK class behind FacePassFace.mouthOccAttr (vendor jar, no registry serves it).
package mcv.facepass.types;

/**
 * 口罩属性：is_valid 为 false 时未检测；mouth_occ_status 为 2 时戴口罩
 */
public class FacePassMouthOccAttr {

    public boolean is_valid;

    public int mouth_occ_status;

    public FacePassMouthOccAttr(boolean is_valid, int mouth_occ_status) {
        this.is_valid = is_valid;
        this.mouth_occ_status = mouth_occ_status;
    }
}
