/*
 * Declares the JNI entry points for group and face storage, feature extraction and server sync,
 * all implemented in native code. Each one takes the native instance handle that FacePassHandler
 * gets at construction and passes from its nativeHandle field. FacePassHandler checks the
 * arguments before calling and fills the int[] image parameters with packed ARGB pixels from
 * Bitmap.getPixels, width times height entries in row-major order.
 */
package mcv.facepass;

import mcv.facepass.types.FacePassAddFaceResult;
import mcv.facepass.types.FacePassExtractFeatureResult;
import mcv.facepass.types.FacePassSyncResult;

public class FacePassGroupManageNative {

    // fetch sync data to sync server
    public static native String getSyncRequestData(long handle);

    // handle the sync server's response data
    public static native FacePassSyncResult handleSyncResultData(long handle, byte[] bytesSync);

    // create a local group
    public static native boolean createLocalGroup(long handle, String groupName);

    // delete a specific local group
    public static native boolean deleteLocalGroup(long handle, String groupName);

    // binds an exist face to an existing group
    public static native boolean bindGroup(long handle, String groupName, byte[] bytesFaceId);

    // unbinds an exist face from an existing group
    public static native boolean unBindGroup(long handle, String groupName, byte[] bytesFaceId);

    // extract feature
    public static native FacePassExtractFeatureResult extractFeature(long handle, int[] nv21Image, int width, int height);

    // extract feature from face feature L
    public static native byte[] extractFeatureWithLData(long handle, int[] nv21Image, byte[] faceLMessage, int width, int height);

    /**
     * Reached only through FacePassHandler.addFace, after it rejects bitmaps smaller than 50
     * pixels on either side.
     */
    public static native FacePassAddFaceResult addFace(long handle, int[] nv21Image, int width, int height);

    // Insert faceToken and feature, with an optional face image
    public static native String insertFeature(long handle, byte[] bytesFaceId, String faceToken, int[] nv21Image, int width, int height);

    // delete face by faceId
    public static native boolean deleteFace(long handle, byte[] bytesFaceId);

    /**
     * FacePassHandler returns this array directly, or null when its handle is 0.
     */
    public static native String[] getLocalGroups(long handle);

    // return number of faceids belonging to local group
    public static native int getLocalGroupFaceNum(long handle, String groupName);

    /**
     * FacePassHandler passes this two-dimensional byte array through without interpreting it.
     */
    public static native byte[][] getLocalGroupInfo(long handle, String groupName);

    // get face image path from face id
    public static native String getFaceImage(long handle, byte[] bytesFaceId);

    // clear local groups and faces
    public static native boolean clearAllGroupsAndFaces(long handle);


}
