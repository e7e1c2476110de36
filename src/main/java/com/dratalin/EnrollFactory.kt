/*
 * Builds the enrollment camera preview as an EnrollCameraPreview, returned as CameraPreviewBase so
 * callers see only the base type.
 */
package com.dratalin

import android.content.Context

class EnrollFactory {
    fun createEnrollImpl(
        context: Context,
        previewWidth: Int,
        previewHeight: Int,
        previewScale: Float,
        previewProcessor: PreviewProcessor
    ): CameraPreviewBase {
        // Arguments are passed through unchanged and in the same order.
        return EnrollCameraPreview(
            context,
            previewWidth,
            previewHeight,
            previewScale,
            previewProcessor
        )
    }
}
