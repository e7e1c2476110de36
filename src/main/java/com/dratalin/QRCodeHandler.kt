/*
 * Picks a QR-code processor from a project setting and declares the calls that feed it camera
 * preview frames and start or stop decoding.
 */
package com.dratalin

import com.dratalin.repo.bean.IdentificationConfig

interface QRCodeHandler {

    companion object {
        fun getHandleQRCodeInstance(
            identificationConfig: IdentificationConfig,
            qrCodeCallback: QRCodeCallback
        ): QRCodeHandler {
            // customProject equal to 1 selects ScanKeyPresenter; any other value selects
            // QrCodeVerifier, each built with the app context.
            return if (SettingsHolder.settings.customProject == 1) {
                ScanKeyPresenter(App.AppContext.instance(), identificationConfig, qrCodeCallback)
            } else {
                QrCodeVerifier(App.AppContext.instance(), identificationConfig, qrCodeCallback)
            }
        }
    }

    fun processPreviewData(data: ByteArray)

    fun stopQRCodeDecode()
    fun startQRCodeDecode()
    /**
     * No-op by default, so implementers may ignore face data.
     */
    fun attachFaceInfo(faceHelper: FaceHelper?, threadId: Int = 10000) = Unit
}
