// Stands in for the FacePass SDK type mcv.facepass.types.FacePassFeatureAppendInfo (vendor jar, no registry serves it).
package mcv.facepass.types;

import android.graphics.Bitmap;

/**
 * insertFeature 时附带的 faceToken 与人脸图
 */
public class FacePassFeatureAppendInfo {

    public String faceToken;

    public Bitmap faceImage;
}
