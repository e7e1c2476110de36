/*
 * Abstract preview base that forwards infrared and visible-light NV21 frames to a lazily created
 * CameraDataManager, and clears that manager in over(). startEnroll keeps the callback and raises
 * the enrolling flag; subclasses may override either step.
 */
package com.dratalin

import android.content.Context

abstract class CameraPreviewBase(
    val appContext: Context,
    val previewWidth: Int,
    val previewHeight: Int,
    val previewScale: Float,
    val previewProcessor: PreviewProcessor
) : BaseComponent() {
    val mCameraDataManager by lazy { CameraDataManager() }
    private val mCameraSizeHelper by lazy { CameraSizeHelper.getInstance() }
    /**
     * Only startEnroll sets this, to true; nothing in this class resets it to false.
     */
    var enrolling = false
    var enrollCallback: PersonnelInfo? = null

    override fun setup() {
    }

    fun setSurfaceViewSize(viewWidth: Int, viewHeight: Int) {
    }

    open fun onIRPreviewData(nv21Data: ByteArray) {
        mCameraDataManager.onIRPreviewData(nv21Data)
    }

    open fun onVLPreviewData(nv21Data: ByteArray) {
        mCameraDataManager.onVLPreviewData(nv21Data)
    }

    override fun over() {
        mCameraDataManager.clear()
    }

    open fun startEnroll(callback: PersonnelInfo) {
        enrollCallback = callback
        enrolling = true
    }

}
