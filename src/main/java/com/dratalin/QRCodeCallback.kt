/*
 * Callbacks for QR verification success or failure, and for a disabled device.
 */
package com.dratalin

interface QRCodeCallback {
    fun qrVerificationSuccess(faceHelper: FaceHelper, f: Int?)

    fun qrVerificationFailure(code: Int, errMsg: String)

    fun onDeviceDisable()
}
