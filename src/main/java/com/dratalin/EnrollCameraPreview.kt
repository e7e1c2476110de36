/*
 * On each camera loop pass, reads the next visible-light frame, feeds it to FacePassManager and
 * posts the detected face rectangles to previewProcessor on the main thread. While an enrollment
 * is pending and exactly one face is present, it clears the enrolling flag and enrolls that frame,
 * so each pending enrollment gets a single attempt. Enrollment turns the NV21 frame into a bitmap,
 * crops the face with margins, saves the crop as the avatar and adds the person. Every outcome
 * reaches previewProcessor through the main handler.
 */
package com.dratalin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import java.io.ByteArrayOutputStream

/**
 * 人脸录入：startEnroll 之后，取可见光画面中唯一的一张人脸，裁出头像保存，
 * 经 PersonnelDataHelper 加入人脸库和数据库，再把大图、头像交给 previewProcessor。
 */
class EnrollCameraPreview(
    context: Context,
    previewWidth: Int,
    previewHeight: Int,
    previewScale: Float,
    previewProcessor: PreviewProcessor
) : CameraPreviewBase(context, previewWidth, previewHeight, previewScale, previewProcessor) {

    private val mMainHandler = Handler(Looper.getMainLooper())

    override fun loop() {
        val vlData = try {
            mCameraDataManager.getVLIdentificationData()
        } catch (e: InterruptedException) {
            // An interrupted wait ends this pass quietly, as does a missing frame or detection
            // result.
            return
        } ?: return
        val detection = FacePassManager.getInstance().feedFrame(vlData) ?: return
        val faces = detection.faceList ?: emptyArray()
        // Copied into new Rect objects in a new list, so the posted callback does not share the
        // detector's face objects.
        val rects = ArrayList(faces.map { Rect(it.rect.left, it.rect.top, it.rect.right, it.rect.bottom) })
        mMainHandler.post { previewProcessor.faceCoordinate(rects) }
        val personnelInfo = enrollCallback
        // 只在录入中且画面里正好一张人脸时录入
        if (!enrolling || personnelInfo == null || rects.size != 1) return
        // Cleared before the work starts, so later frames do not start a second enrollment.
        enrolling = false
        enroll(personnelInfo, vlData, rects[0])
    }

    private fun enroll(personnelInfo: PersonnelInfo, vlData: ByteArray, faceRect: Rect) {
        val cameraConfig = CameraConfig.getInstance()
        val out = ByteArrayOutputStream()
        BitmapUtils.compressNV21ToJpeg(
            vlData, out, cameraConfig.visibleLightWidth, cameraConfig.visibleLightHeight,
            cameraConfig.visibleLightOrientation, 100
        )
        val bigPicture = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size())
        if (bigPicture == null) {
            report(1, appContext.getString(R.string.enroll_no_face), personnelInfo, null, null)
            return
        }
        // 人脸框四周各留出一半宽高，超出画面的部分截掉
        val marginX = faceRect.width() / 2
        val marginY = faceRect.height() / 2
        // Example: a face from x 100 to 300 has marginX 100, giving 0 to 400. intersect then clips
        // the area to the picture, and false means none of it lies inside.
        val area = Rect(faceRect.left - marginX, faceRect.top - marginY, faceRect.right + marginX, faceRect.bottom + marginY)
        if (!area.intersect(0, 0, bigPicture.width, bigPicture.height)) {
            report(1, appContext.getString(R.string.enroll_no_face), personnelInfo, bigPicture, null)
            return
        }
        val smallPicture = Bitmap.createBitmap(bigPicture, area.left, area.top, area.width(), area.height())
        val avatarPath = LogoConfig.getPersonnelAvatarPath(personnelInfo.userId)
        java.io.File(avatarPath).parentFile?.mkdirs()
        if (!BitmapUtils.saveBitmapToFile(smallPicture, avatarPath)) {
            report(3, appContext.getString(R.string.enroll_failed, 3), personnelInfo, bigPicture, smallPicture)
            return
        }
        personnelInfo.facePicturePath = avatarPath
        // Code 0 is success; any other code is reported with that code in the message.
        val code = PersonnelDataHelper.addPersonnel(personnelInfo, true)
        if (code == 0) {
            mMainHandler.post { previewProcessor.onSuccess(personnelInfo, bigPicture, smallPicture) }
        } else {
            report(code, appContext.getString(R.string.enroll_failed, code), personnelInfo, bigPicture, smallPicture)
        }
    }

    private fun report(code: Int, message: String, personnelInfo: PersonnelInfo, big: Bitmap?, small: Bitmap?) {
        mMainHandler.post { previewProcessor.onFailure(code, message, personnelInfo, big, small) }
    }
}
