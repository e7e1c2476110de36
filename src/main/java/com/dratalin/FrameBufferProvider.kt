/*
 * Each call allocates a new buffer of width*height*3/2 bytes, so 640x480 gives 460800.
 */
package com.dratalin

object FrameBufferProvider : Function0<ByteArray> {
    override fun invoke(): ByteArray {
        val w = CameraConfig.Settings.getInstance().visibleLightWidth
        val h = CameraConfig.Settings.getInstance().visibleLightHeight
        return ByteArray(w * h * 3 / 2)
    }
}
