/*
 * Declares the native face SDK. initHandle builds a handle from a FacePassConfig; every later call
 * takes that handle, and release frees it. Frames enter through feedFrame, feedFrameIR or IRfilter
 * and come back as FacePassDetectionResult, while recognize, decodeResponse, livenessClassify and
 * getAgeGender take byte arrays with the same handle. The non-native overloads only unpack a
 * FacePassImage or a Bitmap into the flat arguments the natives expect, so their argument order
 * must match the native signatures exactly.
 */
package mcv.facepass;

import android.graphics.Bitmap;

import mcv.facepass.types.FacePassAddFaceDetectionResult;
import mcv.facepass.types.FacePassAgeGenderResult;
import mcv.facepass.types.FacePassCompareResult;
import mcv.facepass.types.FacePassConfig;
import mcv.facepass.types.FacePassDetectionResult;
import mcv.facepass.types.FacePassImage;
import mcv.facepass.types.FacePassLivenessResult;
import mcv.facepass.types.FacePassRecognitionResult;

public class FacePassNative {

    static {
        // All three libraries load once, during class initialization; an UnsatisfiedLinkError here
        // makes that initialization fail, and no method of this class can then be used.
        System.loadLibrary("mcvface-new");
        System.loadLibrary("facepass");
        System.loadLibrary("facepassandroid");
    }

    public static native boolean initSDK();

    public static native String getVersion();

    public static native boolean setAffinity(int type);


    /**
     * generate a handle
     * 
     * @param data
     *            FacePassConfig
     * @return handle
     */
    public static native long initHandle(FacePassConfig data);

    /**
     * @param handle
     * @return FacePassConfig the config used when init handle.
     */
    public static native FacePassConfig getConfig(long handle);

    /**
     * update config
     * 
     * @param handle
     *            sdk handle
     * @param config
     *            FacePassConfig
     */
    public static native boolean setConfig(long handle, FacePassConfig config);

    public static native boolean setIRConfig(long handle, double x, double y, double z, double m, double n);


    /**
     *
     * @param handle sdk handle
     * @param config add-face config
     */
    public static native boolean setAddFaceConfig(long handle, FacePassConfig config);

    public static native FacePassDetectionResult IRfilter(long handle,
                                                             byte[] imgData, int rows, int cols, int direction, int format, byte[] irData);

    /**
     * Passes width as the native rows argument and height as cols, then rotation, then type. A
     * null image throws NullPointerException before any native call.
     */
    public static FacePassDetectionResult IRfilter(long handle, FacePassImage image , byte[] irData) {
        return IRfilter(handle, image.image, image.width, image.height, image.facePassImageRotation, image.facePassImageType, irData);
    }

    /**
     *
     * @param handle sdk handle
     */
    public static native FacePassAddFaceDetectionResult addFaceDetect(long handle, byte[] data, int rows, int cos, int rotation, int format);

    /**
     * Uses the same unpacking order as IRfilter: width, height, rotation, type.
     */
    public static FacePassAddFaceDetectionResult addFaceDetect(long handle, FacePassImage image) {
        return addFaceDetect(handle, image.image, image.width, image.height, image.facePassImageRotation, image.facePassImageType);
    }

    /**
     *
     * @param handle sdk handle
     */
    public static native FacePassConfig getAddFaceConfig(long handle);

    /**
     * detect faces in one frame
     * 
     * @param handle
     *            sdk handle
     * @param data
     *            image data
     * @param rows
     *            width of image
     * @param cos
     *            height of image
     * @param direction
     *            FacePassImageRotation
     * @param format
     *            image format
     */
    public static native FacePassDetectionResult feedFrame(long handle, byte[] data,
                                                              int rows, int cos, int direction, int format);

    /**
     * Unpacks the image in width, height, rotation, type order to match the native feedFrame
     * parameters.
     */
    public static FacePassDetectionResult feedFrame(long handle,FacePassImage image){
        return feedFrame(handle, image.image, image.width, image.height, image.facePassImageRotation, image.facePassImageType);
    }

    /**
     * detect faces in a visible frame together with an IR frame
     *
     * @param handle
     *            sdk handle
     */
    public static native FacePassDetectionResult feedFrameIR(long handle,
                                                                byte[] visible, int visible_w, int visible_h, int direction_v, int format_v,
                                                                byte[] ir, int ir_w, int ir_h, int direction_ir, int format_ir);

    /**
     * Unpacks both images in the same width, height, rotation, type order. Each image's own size,
     * rotation and type are sent separately.
     */
    public static FacePassDetectionResult feedFrameIR(long handle,FacePassImage image, FacePassImage irImage){
        return feedFrameIR(handle, image.image, image.width, image.height, image.facePassImageRotation,image.facePassImageType,
                            irImage.image, irImage.width, irImage.height, irImage.facePassImageRotation, irImage.facePassImageType);
    }

    public static native void reset(long handle);

    public static native FacePassAgeGenderResult[] getAgeGender(long handle, byte[] data);

    /**
     * extract the features of two images and compare them.
     */
    public static native FacePassCompareResult compare(long handle,
                                                          int[] data, int rows, int cols, int[] data2, int rows2, int cols2, boolean enableQualityCheck);

    /**
     * reset the SDK read message
     *
     * @param handle
     */
    public static native void resetMessage(long handle, long message);

    /**
     * decode the server response
     * 
     * @return FacePassRecognitionResult[] FacePassRecognitionResult Array
     */
    public static native FacePassRecognitionResult[] decodeResponse(long handle, byte[] data);

    public static native void decodeResponseVirtual(long handle, long message);


    public static native FacePassRecognitionResult[] recognize(long handle, String groupId, byte[] data);

    /**
     * Unlike the three-argument recognize, this overload takes topN and returns a two-dimensional
     * array.
     */
    public static native FacePassRecognitionResult[][] recognize(long handle, String groupId1, byte[] data, int topN);

    public static native void release(long handle);

    public static native FacePassLivenessResult[] livenessClassify(long handle, byte[] data);

    /**
     * Converts each bitmap to a packed ARGB int array of width*height entries; for example, a
     * 112x112 bitmap gives 12544 ints. Pixels are read from offset 0 with a stride equal to the
     * width, so rows lie back to back. The native compare then gets each array with its own width
     * and height, in the order of the two bitmaps.
     */
    public static FacePassCompareResult compare(long handle,Bitmap trackPicture0, Bitmap trackPicture1,boolean qualityFilter) {
        int width0 = trackPicture0.getWidth();
        int height0 = trackPicture0.getHeight();
        int width1 = trackPicture1.getWidth();
        int height1 = trackPicture1.getHeight();
        int[] features0 = new int[width0 * height0];
        trackPicture0.getPixels(features0, 0, width0, 0, 0, width0, height0);
        int[] features1 = new int[width1 * height1];
        trackPicture1.getPixels(features1, 0, width1, 0, 0, width1, height1);
        return FacePassNative.compare(handle, features0,width0,height0,features1,width1,height1,qualityFilter);
    }

}
