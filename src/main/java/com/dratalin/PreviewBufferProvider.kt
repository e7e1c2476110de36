/*
 * Allocates a new width*height*3/2-byte array on each call, separate from FrameBufferProvider's
 * arrays.
 */
package com.dratalin

object PreviewBufferProvider : Function0<ByteArray> {
    override fun invoke(): ByteArray {
        val w = CameraConfig.Settings.getInstance().visibleLightWidth
        val h = CameraConfig.Settings.getInstance().visibleLightHeight
        return ByteArray(w * h * 3 / 2)
    }
}
