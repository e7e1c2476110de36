/*
 * Builds the enrollment preview through EnrollFactory with the given size and processor, always
 * with a preview scale of 1f.
 */
package com.dratalin

import android.content.Context

/**
 * 录入界面的录入实现：本机算法（FacePass）用 EnrollFactory 的 EnrollCameraPreview。
 * 画面方向由 EnrollCameraPreview 从 CameraConfig 读取。
 */
class EnrollImplFactory {
    fun createEnrollImpl(
        context: Context,
        previewWidth: Int,
        previewHeight: Int,
        orientation: Int,
        previewProcessor: PreviewProcessor
    ): CameraPreviewBase = EnrollFactory().createEnrollImpl(context, previewWidth, previewHeight, 1f, previewProcessor)
}
