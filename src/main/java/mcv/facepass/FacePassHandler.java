/*
 * Wraps one native FacePass instance, identified by nativeHandle, behind Java methods that check
 * arguments, flatten Bitmaps into pixel arrays and forward to FacePassNative or
 * FacePassGroupManageNative. The static side must be set up first: initSDK and a granted
 * authorization from FacePassAuth make isAvailable true, and only then can the constructor get a
 * handle. Every instance method tests nativeHandle, so after release sets it to 0, calls return
 * null, false, -1 or nothing instead of reaching native code. An optional background thread
 * regularly posts sync request data to a server over HTTP and hands the reply to
 * handleSyncResultData, sharing the handler's lock with release.
 */
package mcv.facepass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mcv.facepass.auth.FacePassAuth;
import mcv.facepass.types.FacePassAddFaceDetectionResult;
import mcv.facepass.types.FacePassAddFaceResult;
import mcv.facepass.types.FacePassAgeGenderResult;
import mcv.facepass.types.FacePassCompareResult;
import mcv.facepass.types.FacePassConfig;
import mcv.facepass.types.FacePassDetectionResult;
import mcv.facepass.types.FacePassExtractFeatureResult;
import mcv.facepass.types.FacePassFace;
import mcv.facepass.types.FacePassFeatureAppendInfo;
import mcv.facepass.types.FacePassImage;
import mcv.facepass.types.FacePassLivenessResult;
import mcv.facepass.types.FacePassRecognitionResult;
import mcv.facepass.types.FacePassSyncResult;

public class FacePassHandler {

    /**
     * Native instance id from FacePassNative.initHandle; 0 means none or released, and every
     * instance method tests it before going native. It is volatile so the sync thread sees
     * release() clearing it.
     */
    public volatile long nativeHandle;
    /**
     * Set only when FacePassNative.initSDK succeeds. initSDK returns early while it is true, and a
     * failed native init leaves it false so a later call tries again.
     */
    public static boolean isInitialized;
    // enable autoSync
    public boolean enableAutoSyncSent = false;
    /**
     * Loop condition of the sync thread; clearing it stops the thread after its current pass.
     * enableAutoSyncSent, declared above, keeps enableAutoSync from starting a second thread.
     */
    public volatile boolean enableAutoSyncFlag = false;
    /**
     * The running sync thread. The thread compares itself with this field on every pass, so
     * nulling or replacing the field ends an older thread even while the flag is still true.
     */
    private volatile Thread autoSyncThread;
    public static final String DEBUG_TAG = "FacePassHandler";
    /**
     * Sleep between sync passes in milliseconds, derived from syncInterval seconds in
     * enableAutoSync.
     */
    public long intervalMSec;

    /**
     * Check if sdk is available
     *
     * @return Flag of sdk available
     */
    public static boolean isAvailable() {
        // Both conditions are required: the native library must be initialized and FacePassAuth
        // must report a granted authorization.
        return FacePassAuth.getAuthStatus() && isInitialized;
    }

    /**
     * 初始化SDK
     *
     */
    public static void initSDK(Context context) {
        if (isInitialized) {
            return;
        }
        if (FacePassNative.initSDK()) {
            isInitialized = true;
        }
    }

    /**
     * Set hardware affinity
     *
     */
    public static void setAffinity(int aff) {
        FacePassNative.setAffinity(aff);
    }

    /**
     * The constructor of this class
     *
     * @param config Overall FacePass parameter configuration
     */
    public FacePassHandler(FacePassConfig config) {
        try {
            // The checks run in this order; any failure throws FacePassException through rethrow,
            // undeclared at the signature, and no handle is created.
            if (config == null || config.isInvalidParams()) {
                throw new FacePassException("Invalid Params !");
            }

            if (!FacePassHandler.isAvailable()) {
                throw new FacePassException("SDK is not ready");
            }

            if (!FacePassAuth.getAuthStatus()) {
                throw new FacePassException("need auth");
            }

            nativeHandle = FacePassNative.initHandle(config);
        } catch (Throwable localThrowable) {
            // Rethrows the original exception unchanged, so callers receive FacePassException
            // although the constructor declares no checked exception.
            throw rethrow(localThrowable);
        }
    }

    /**
     * 设置license授权信息
     *
     * @param appId
     * @param appKey
     * @param licenseContent
     */
    public static void getAuth(String appId,
                               String appKey,
                               String licenseContent) {
        // Defaults to automatic renewal.
        getAuth(appId, appKey, licenseContent, true);
    }

    public static void getAuth(String appId,
                               String appKey,
                               String licenseContent,
                               boolean isAutoRenew) {
        // When already authorized, no new request is made, so new credentials passed here have no
        // effect while that status holds.
        if (FacePassAuth.getAuthStatus()) {
            return;
        }
        // The callback does nothing with its result, so the outcome can only be seen by polling
        // isAuthorized or isAvailable.
        FacePassAuth.getAuth(appId, appKey, licenseContent,
                new FacePassAuth.GetAuthResultCallback() {
                    @Override
                    public void onGetAuthResult(boolean b) {
                    }
                },
                isAutoRenew);
    }

    /**
     * 查询授权状态
     */
    public static boolean isAuthorized() {
        return FacePassAuth.getAuthStatus();
    }


    /**
     * 获取SDK版本号，注意此处不依赖于初始化
     */
    public static String getVersion() {
        // Static and independent of any handle or prior initSDK call.
        return FacePassNative.getVersion();
    }

    /**
     * Add face
     *
     * @param img RGB image
     * @return Result
     */
    public FacePassAddFaceResult addFace(Bitmap img) {
        try {
            // This is the only check that comes before the image checks here; every failure below
            // reaches the caller through rethrow.
            if (nativeHandle == 0) {
                throw new FacePassException("nativeHandle is null!");
            }
            if (img == null) {
                throw new FacePassException("faceImage is null !");
            }

            // Both sides must be at least 50 pixels; a 49x200 bitmap is rejected before any pixel
            // copy.
            if (img.getWidth() < 50 || img.getHeight() < 50) {
                throw new FacePassException("invalid image resolution ,image is too small!");
            }

            final int nv21Width = img.getWidth();
            final int nv21Height = img.getHeight();
            // One packed ARGB int per pixel, row-major with a stride equal to the width; a 640x480
            // bitmap gives 307200 ints.
            final int[] nv21Image = new int[nv21Width * nv21Height];
            img.getPixels(nv21Image, 0, nv21Width, 0, 0, nv21Width, nv21Height);

            return FacePassGroupManageNative.addFace(nativeHandle, nv21Image, nv21Width, nv21Height);
        } catch (Throwable localThrowable) {
            throw rethrow(localThrowable);
        }
    }

    /**
     * Same checks and pixel copy as addFace, but FacePassException is declared and thrown directly
     * instead of through rethrow.
     */
    public FacePassExtractFeatureResult extractFeature(Bitmap img) throws FacePassException {

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }
        if (img == null) {
            throw new FacePassException("faceImage is null !");
        }
        if (img.getWidth() < 50 || img.getHeight() < 50) {
            throw new FacePassException("invalid image resolution ,image is too small!");
        }
        final int width = img.getWidth();
        final int height = img.getHeight();
        final int[] nv21Image = new int[width * height];
        img.getPixels(nv21Image, 0, width, 0, 0, width, height);

        return FacePassGroupManageNative.extractFeature(nativeHandle, nv21Image, width, height);
    }

    /**
     * Like extractFeature, but also passes srcLMessage to native code; a null srcLMessage is
     * rejected before the size check.
     */
    public byte[] extractFeatureWithLData(Bitmap img, byte[] srcLMessage)  throws FacePassException{

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }
        if (img == null) {
            throw new FacePassException("faceImage is null !");
        }
        if (srcLMessage == null) {
            throw new FacePassException("input lData is null!");
        }
        if (img.getWidth() < 50 || img.getHeight() < 50) {
            throw new FacePassException("invalid image resolution ,image is too small!");
        }
        final int showWidth = img.getWidth();
        final int showHeight = img.getHeight();
        final int[] showNv21ImageInt = new int[showWidth * showHeight];
        img.getPixels(showNv21ImageInt, 0, showWidth, 0, 0, showWidth, showHeight);

        return FacePassGroupManageNative.extractFeatureWithLData(nativeHandle, showNv21ImageInt, srcLMessage, showWidth, showHeight);
    }

    public boolean createLocalGroup(String groupName) {
        try {
            if (TextUtils.isEmpty(groupName)) {
                throw new FacePassException("group name is null");
            }
            // Because matches() requires the whole name to fit, a name must be 4 to 16 letters,
            // digits, underscores or hyphens: door_1 passes, ab and my group fail.
            Pattern pattern = Pattern.compile("^[a-zA-Z0-9_-]{4,16}");
            Matcher matcher = pattern.matcher(groupName);
            if (!matcher.matches()) {
                throw new FacePassException("group name format invalid");
            }
            // The name is checked before the handle, so a bad name throws even on a released
            // handler, while a valid name there just returns false.
            if (nativeHandle == 0) {
                return false;
            }
            return FacePassGroupManageNative.createLocalGroup(nativeHandle, groupName);
        } catch (Throwable localThrowable) {
            throw rethrow(localThrowable);
        }
    }

    /**
     * delete local group
     *
     * @param groupName
     */
    public boolean deleteLocalGroup(String groupName) throws FacePassException{
        // Unlike createLocalGroup, only emptiness is checked here and no format pattern is
        // applied.
        if (TextUtils.isEmpty(groupName))
            throw new FacePassException("group name is null");
        if (nativeHandle == 0)
            return false;
        return FacePassGroupManageNative.deleteLocalGroup(nativeHandle, groupName);
    }

    /**
     * bind faceId to group
     *
     * @param groupName
     * @param bytesFaceId
     * @return if bind face to group successfully
     */
    public boolean bindGroup(String groupName, byte[] bytesFaceId) throws FacePassException{
        // The handle is checked before the arguments, so on a released handler even invalid
        // arguments return false instead of throwing.
        if (nativeHandle == 0)
            return false;
        if (TextUtils.isEmpty(groupName) || bytesFaceId == null || bytesFaceId.length == 0)
            throw new FacePassException("IllegalArgument params !");
        return FacePassGroupManageNative.bindGroup(nativeHandle, groupName, bytesFaceId);
    }

    /**
     * unbind faceId from group
     *
     * @param groupName
     * @param bytesFaceId
     */
    public boolean unBindGroup(String groupName, byte[] bytesFaceId) throws FacePassException{
        // Same order and rules as bindGroup.
        if (nativeHandle == 0)
            return false;
        if (TextUtils.isEmpty(groupName) || bytesFaceId == null || bytesFaceId.length == 0)
            throw new FacePassException("IllegalArgument params !");
        return FacePassGroupManageNative.unBindGroup(nativeHandle, groupName, bytesFaceId);
    }

    /**
     * Insert faceToken & feature to FacePass SDK
     *
     * @param bytesFaceId
     */
    public String insertFeature(byte[] bytesFaceId, FacePassFeatureAppendInfo appendInfo) throws FacePassException{
        // Only a null id is rejected here.
        if (bytesFaceId == null)
            throw new FacePassException("input featureData is null");
        // Defaults used when appendInfo is absent: an empty token, no image and a 0x0 size.
        String faceToken = "";
        int faceImageWidth = 0;
        int faceImageHeight = 0;
        int[] faceImageArrayInt = null;
        if (appendInfo != null) {
            faceToken = appendInfo.faceToken;
            // The optional face image is flattened the same way as in addFace, one int per pixel.
            if (appendInfo.faceImage != null) {
                faceImageWidth = appendInfo.faceImage.getWidth();
                faceImageHeight = appendInfo.faceImage.getHeight();
                faceImageArrayInt = new int[faceImageWidth * faceImageHeight];
                appendInfo.faceImage.getPixels(faceImageArrayInt, 0, faceImageWidth, 0, 0, faceImageWidth, faceImageHeight);
            }
        }
        return FacePassGroupManageNative.insertFeature(nativeHandle, bytesFaceId, faceToken, faceImageArrayInt, faceImageWidth, faceImageHeight);
    }

    /**
     * delete face by faceId from FacePass SDK
     *
     * @param bytesFaceId
     */
    public boolean deleteFace(byte[] bytesFaceId) {
        // For a released handler or an empty id this returns false rather than throwing.
        if (nativeHandle == 0)
            return false;
        if (bytesFaceId == null || bytesFaceId.length == 0) {
            return false;
        }
        return FacePassGroupManageNative.deleteFace(nativeHandle, bytesFaceId);
    }

    /**
     * delete all groups & faces
     */
    public boolean clearAllGroupsAndFaces() {
        if (nativeHandle == 0)
            return false;
        return FacePassGroupManageNative.clearAllGroupsAndFaces(nativeHandle);
    }

    /**
     * Get image of the face by feature bytes
     *
     * @param bytesFaceId
     */
    public Bitmap getFaceImage(byte[] bytesFaceId) throws FacePassException{
        if (nativeHandle == 0)
            return null;
        if (bytesFaceId == null || bytesFaceId.length == 0) {
            return null;
        }
        // The native side returns a file path; an empty path and a missing file raise the same
        // exception, and BitmapFactory.decodeFile returns null for a file it cannot decode.
        String picPath = FacePassGroupManageNative.getFaceImage(nativeHandle, bytesFaceId);
        if (TextUtils.isEmpty(picPath)) {
            throw new FacePassException("Face Image is not exist!");
        }
        File imgFile = new File(picPath);
        if (!imgFile.exists()) {
            throw new FacePassException("Face Image is not exist!");
        }
        return BitmapFactory.decodeFile(picPath);
    }

    /**
     * get local group names
     */
    public String[] getLocalGroups() {
        if (nativeHandle == 0)
            return null;
        return FacePassGroupManageNative.getLocalGroups(nativeHandle);
    }

    public int getLocalGroupFaceNum(String groupName) throws FacePassException{
        // -1 marks a released handler, which keeps it apart from a valid group with 0 faces.
        if (nativeHandle == 0)
            return -1;
        if (TextUtils.isEmpty(groupName))
            throw new FacePassException("IllegalArgument params !");
        return FacePassGroupManageNative.getLocalGroupFaceNum(nativeHandle, groupName);
    }

    /**
     * 1v1 comparison of two images
     *
     * @param bitmap1
     * @param bitmap2
     * @param needExtract
     */
    public FacePassCompareResult compare(Bitmap bitmap1, Bitmap bitmap2, boolean needExtract) throws FacePassException{
        if(nativeHandle == 0)
            return null;
        // The bitmaps go to native code as they are, without the 50-pixel minimum that addFace
        // applies.
        if (bitmap1 == null || bitmap2 == null) {
            throw new FacePassException("image is null!");
        }
        return FacePassNative.compare(nativeHandle, bitmap1, bitmap2, needExtract);
    }

    /**
     * get local group face list
     *
     * @param groupName
     */
    public byte[][] getLocalGroupInfo(String groupName) throws FacePassException{
        if (nativeHandle == 0)
            return null;
        if (TextUtils.isEmpty(groupName))
            throw new FacePassException("IllegalArgument params !");
        return FacePassGroupManageNative.getLocalGroupInfo(nativeHandle, groupName);
    }

    /**
     * * stop sync thread
     */
    public synchronized void disableAutoSync() {
        // Clearing the flag and the thread field stops the loop at its next check, and interrupt
        // wakes the thread from its sleep so that check comes sooner. Resetting enableAutoSyncSent
        // lets a later enableAutoSync start a new thread.
        enableAutoSyncFlag = false;
        enableAutoSyncSent = false;
        if (autoSyncThread != null) {
            autoSyncThread.interrupt();
            autoSyncThread = null;
        }
    }

    /**
     * Get the face detection&tracking parameter configuration
     */
    public FacePassConfig getConfig() {
        if (nativeHandle == 0)
            return null;
        return FacePassNative.getConfig(nativeHandle);
    }

    /**
     * Config detection and tracking parameters
     *
     * @param config
     */
    public boolean setConfig(FacePassConfig config) {
        try {
            // Only threshold validity is checked here, not the full isInvalidParams check the
            // constructor uses.
            if (config == null || config.isInvalidThresholdParams()) {
                throw new FacePassException("config is null!");
            }
            if (nativeHandle == 0)
                return false;

            return FacePassNative.setConfig(nativeHandle, config);
        } catch (Throwable localThrowable) {
            throw rethrow(localThrowable);
        }
    }

    /**
     * Get the addFace detection&tracking parameter configuration
     */
    public FacePassConfig getAddFaceConfig() {
        if (nativeHandle == 0)
            return null;
        return FacePassNative.getAddFaceConfig(nativeHandle);
    }

    /**
     * Config addFace detection and tracking parameters
     *
     * @param config
     */
    public boolean setAddFaceConfig(FacePassConfig config) {
        // Same rules as setConfig, applied to the separate addFace configuration.
        try {
            if (config == null || config.isInvalidThresholdParams()) {
                throw new FacePassException("config is null!");
            }
            if (nativeHandle == 0)
                return false;

            return FacePassNative.setAddFaceConfig(nativeHandle, config);
        } catch (Throwable localThrowable) {
            throw rethrow(localThrowable);
        }
    }

    /**
     * Execute 1:N recognition.
     *
     * @param groupName Restrict the query face candidates
     * @param faceToken
     */
    public FacePassRecognitionResult[] recognize(String groupName, byte[] faceToken) throws FacePassException{
        // The arguments are checked before the handle, so a null token throws even after release;
        // groupName is passed on without any check.
        if (faceToken == null) {
        throw new FacePassException("input message is null!");
        }
        if (nativeHandle == 0)
            return null;
        return FacePassNative.recognize(nativeHandle, groupName, faceToken);
    }

    /**
     * Get N recognition results of a certain person.
     *
     * @param groupName
     * @param faceToken
     * @param n
     */
    public FacePassRecognitionResult[][] recognize(String groupName, byte[] faceToken, int n) throws FacePassException{
        // Same checks as the single-result recognize, with n forwarded unchanged.
        if (faceToken == null) {
            throw new FacePassException("input message is null!");
        }
        if (nativeHandle == 0)
            return null;
        return FacePassNative.recognize(nativeHandle, groupName, faceToken, n);
    }

    /**
     * Check for liveness by feature
     *
     * @param faceToken
     */
    public FacePassLivenessResult[] livenessClassify(byte[] faceToken) throws FacePassException{
        if (faceToken == null) {
            throw new FacePassException("input message is null!");
        }
        if (nativeHandle == 0)
            return null;
        return FacePassNative.livenessClassify(nativeHandle, faceToken);
    }

    /**
     * 解析fetch接口得到的结果message，得到age、gender结果
     *
     * @param faceToken
     */
    public FacePassAgeGenderResult[] getAgeGender(byte[] faceToken) throws FacePassException{
        if (faceToken == null){
            throw new FacePassException("input message is null!");
        }
        if (nativeHandle == 0)
            return null;
        return FacePassNative.getAgeGender(nativeHandle, faceToken);
    }

    /**
     * Send an image frame to SDK
     *
     * @param img image frame
     */
    public FacePassDetectionResult feedFrame(FacePassImage img) throws FacePassException{
        if (img == null){
            throw new FacePassException("input image is null!");
        }
        if (nativeHandle == 0)
            return null;
        // The message of this result is what IRfilter consumes; testIRfilter treats an empty
        // message as no usable detection.
        return FacePassNative.feedFrame(nativeHandle, img);
    }

    /**
     * Fetch&tracking
     */
    public FacePassDetectionResult feedFrameIR(FacePassImage img, FacePassImage irImg) throws FacePassException{
        // Both the colour frame and the infrared frame are required.
        if ((img == null) || (irImg == null)){
            throw new FacePassException("input image is null!");
        }
        if (nativeHandle == 0)
            return null;
        return FacePassNative.feedFrameIR(nativeHandle, img, irImg);
    }

    /**
     * Acquire decode message
     */
    public FacePassRecognitionResult[] decodeResponse(byte[] message) throws FacePassException{
        if (message == null) {
            throw new FacePassException("input message is null!");
        }
        if (nativeHandle == 0)
            return null;
        return FacePassNative.decodeResponse(nativeHandle, message);
    }

    /**
     * Acquire decode message
     */
    public void decodeResponseVirtual(long args) {
        if (nativeHandle == 0)
            return;
        FacePassNative.decodeResponseVirtual(nativeHandle, args);
    }

    /**
     * Reset the track state of detection
     */
    public void reset() {
        if (nativeHandle == 0)
            return;
        FacePassNative.reset(nativeHandle);
    }

    /**
     * Reset the message state of a track
     */
    public void resetMessage(long trackId) {
        if (nativeHandle == 0)
            return;
        FacePassNative.resetMessage(nativeHandle, trackId);
    }

    /**
     * Release resources,should be called at exit of the application(To avoid memory leak)
     */
    public synchronized void release() {
        // Synchronized, so it cannot run while the sync thread holds the lock around
        // getSyncRequestData or while handleSyncResultData runs; the thread then sees the zero
        // handle and stops.
        if (nativeHandle == 0)
            return;
        FacePassNative.release(nativeHandle);
        // Zeroing the handle makes later calls fall back to their null, false or -1 results and
        // keeps a second release from reaching FacePassNative.release again.
        nativeHandle = 0;
    }

    /**
     * 设置红外活体检测的参数
     * @param param0
     * @param param1
     * @param param2
     * @param param3
     * @param param4
     */
    public boolean setIRConfig(double param0,double param1,double param2,double param3,double param4) {
        // The five values are forwarded unchanged.
        if (nativeHandle == 0)
            return false;
        return FacePassNative.setIRConfig(nativeHandle,
                param0,param1,param2,param3,param4);
    }

    /**
     * Filter a detection result with an infrared image; faces kept by the filter get ifIRPassed set.
     * @param imgInfrared
     * @param result_orig
     */
    public FacePassDetectionResult IRfilter(FacePassImage imgInfrared,FacePassDetectionResult result_orig) throws FacePassException{
        if (imgInfrared == null){
            throw new FacePassException("input image is null!");
        }
        if (result_orig == null){
            throw new FacePassException("input result is null!");
        }
        // The native filter works on the message of the earlier detection, not on its face
        // objects.
        byte[] resultMessage_orig = result_orig.message;
        if(resultMessage_orig == null) {
            throw new FacePassException("input result message is null!");
        }else {
            if (nativeHandle == 0)
                return null;
            FacePassDetectionResult result_new = FacePassNative.IRfilter(nativeHandle,
                    imgInfrared, resultMessage_orig);

            //need to change : images and ifIRPassed
            result_new.images = new FacePassImage[result_new.faceList.length];

            // face_orig_all is the same array as result_orig.faceList, so the flags set below
            // change the caller's original result as well.
            FacePassFace[] face_orig_all = result_orig.faceList;
            // Pairs each kept face with the original image that has the same trackId, and a face
            // with no match leaves a null entry. Example: original trackIds 3, 7 and 9 with only
            // face 7 kept give images = [image of 7].
            for (int i = 0; i < result_new.faceList.length; i++) {
                for (int j = 0; j < result_orig.images.length; j++) {
                    long trackId_temp = result_new.faceList[i].trackId;
                    if (trackId_temp == result_orig.images[j].trackId) {
                        result_new.images[i] = result_orig.images[j];
                        break;
                    }
                }
            }

            // Flags every original face: in the example above, 3 and 9 get false and 7 gets true.
            for (int i = 0; i < face_orig_all.length; i++) {
                face_orig_all[i].ifIRPassed = false;
                for (int j = 0; j < result_new.faceList.length; j++) {
                    long trackId_temp = result_new.faceList[j].trackId;
                    if (trackId_temp == face_orig_all[i].trackId) {
                        face_orig_all[i].ifIRPassed = true;
                        break;
                    }
                }
            }
            // The returned faceList is the full original list with flags, while images holds only
            // the kept faces, so the two arrays can differ in length.
            result_new.faceList = face_orig_all;//change the value
            return result_new;
        }
    }

    /**
     * 调试接口
     */
    public FacePassDetectionResult testIRfilter(FacePassImage imgRGB,FacePassImage imgInfrared,int maxFeedFrameTime)throws FacePassException {

        if (imgRGB == null) {
            throw new FacePassException("input image is null!");
        }
        if (imgInfrared == null) {
            throw new FacePassException("input message is null!");
        }
        if (nativeHandle == 0)
            return null;
        FacePassDetectionResult resultRGB = null;
        // Feeds the same RGB frame up to maxFeedFrameTime times until a non-empty message appears;
        // a value of 0 or less skips the loop and the method returns null.
        for(int i =0;i < maxFeedFrameTime;i++){
            try {
                resultRGB = feedFrame(imgRGB);
            } catch (FacePassException e) {
                // A feed error is printed and counts as an empty attempt, so the loop goes on.
                e.printStackTrace();
                resultRGB = null;
            }
            if (resultRGB != null) {
                if (resultRGB.message.length != 0) {
                    break;
                }
            }
        }
        // An IRfilter failure is printed and turns into a null result.
        if (resultRGB != null && resultRGB.message.length != 0){
            try {
                return IRfilter(imgInfrared, resultRGB);
            } catch (FacePassException e) {
                e.printStackTrace();
            }
        }
        return null;
    }



    // fetch sync data to sync server
    public String getSyncRequestData() {
        if (nativeHandle == 0)
            return null;
        return FacePassGroupManageNative.getSyncRequestData(nativeHandle);
    }

    // handle the sync server's response data
    public synchronized FacePassSyncResult handleSyncResultData(byte[] bytesSync) throws FacePassException{
        // The method lock is the one that release and the sync thread use, so a reply is never
        // applied while the handle is being released.
        if (bytesSync == null)
            throw new FacePassException("input is null");
        if (nativeHandle == 0)
            return null;
        return FacePassGroupManageNative.handleSyncResultData(nativeHandle, bytesSync);
    }

    public FacePassAddFaceDetectionResult addFaceDetect(FacePassImage img) {
        try {
            if(img == null)
                throw new FacePassException("input image is null");
            if (nativeHandle == 0)
                return null;
            FacePassAddFaceDetectionResult result = FacePassNative.addFaceDetect(nativeHandle, img);

            return result;
        } catch (Throwable localThrowable) {
            throw rethrow(localThrowable);
        }
    }

    /**
     * start auto sync thread
     */
    public void enableAutoSync(int syncFrequency,int syncInterval,String syncIP) {
        if (nativeHandle == 0)
            return ;
        // Only syncFrequency 0 with a positive syncInterval starts syncing, and any other
        // combination returns with no effect. syncInterval is in seconds: 30 gives an intervalMSec
        // of 30000.
        if (syncFrequency == 0)
        {
            if (syncInterval > 0 ){
                enableAutoSyncFlag = true;
                intervalMSec = syncInterval * 1000L;
                // At most one thread starts until disableAutoSync resets enableAutoSyncSent; a
                // repeated call only updates intervalMSec.
                if (!enableAutoSyncSent) {
                    enableAutoSyncThread(syncIP);
                    enableAutoSyncSent = true;
                }
            }
        }
        return ;
    }

    private void enableAutoSyncThread(final String syncIP){
        Thread thread = new Thread(){
            @Override
            public void run() {
                // Each pass needs the flag, a live handle, a current authorization and this thread
                // still being the registered one; once any of these fails, the thread ends.
                while (enableAutoSyncFlag && (nativeHandle != 0) && FacePassAuth.getAuthStatus()
                        && autoSyncThread == this) {
                    String dataSync;
                    // The handle is tested again under the handler's lock, because release may
                    // have zeroed it after the loop condition was checked.
                    synchronized (FacePassHandler.this) {
                        if (nativeHandle == 0)
                            break;
                        dataSync = FacePassGroupManageNative.getSyncRequestData(nativeHandle);
                    }
                    // The port and path are fixed; syncIP supplies only the host.
                    String syncUrl = "http://" + syncIP + ":" + "8080" + "/api/service/sync/v1";

                    String syncResult = FacePassHttpConnection.httpConnection(syncUrl,
                            dataSync,"POST");

                    // The string "error" is the failure marker; any other reply goes to the native
                    // sync handler as bytes in the platform default charset.
                    if(!syncResult.equals("error")) {
                        byte[] bytesSync = syncResult.getBytes();
                        try{
                            handleSyncResultData(bytesSync);
                        } catch (FacePassException e){
                            e.printStackTrace();
                        }
                    }
                    try {
                        // An interrupt from disableAutoSync ends the sleep early; the exception is
                        // swallowed and the loop condition decides whether to stop.
                        Thread.sleep(intervalMSec);
                    } catch (InterruptedException e) {
                        e.toString();
                    }
                }
            }
        };
        // The thread is registered before start, so its first identity check in the loop already
        // passes.
        autoSyncThread = thread;
        thread.start();
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The unchecked cast to T is erased, so the original throwable, checked or not, propagates
        // unchanged. The RuntimeException return type lets callers write throw rethrow(e), so the
        // compiler sees that path end.
        throw (T) throwable;
    }
}
