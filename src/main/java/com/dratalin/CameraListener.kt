/*
 * Callbacks for camera preview byte arrays and camera state changes; every default does nothing,
 * so implementers override selectively.
 */
package com.dratalin

import java.io.UnsupportedEncodingException

interface CameraListener {
    /**
     * The annotation declares this checked exception to Java callers; the empty default never
     * throws it.
     */
    @Throws(UnsupportedEncodingException::class)
    fun onVLCameraPreview(data: ByteArray?) {}
    fun onIRCameraPreview(data: ByteArray?) {}

    fun onCameraOpening() {}
    fun onCameraOpenSuccess() {}
    fun onCameraError() {}
    fun onCameraClose() {}
}
