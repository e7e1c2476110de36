/*
 * Encodes a URL built from the base URL, estate id and device serial as a QR bitmap sized
 * DimenUtils.getDp(375) per side, then passes it to the display callback on Main.
 */
package com.dratalin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VisitorQrCodeTask(
    private val displayCallback: DisplayCallback,
    private val fragment: BaseVerificationFragment,
    private val baseUrl: String,
    private val estateId: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val deviceSn = DeviceUtils.serialNumber
        val applyUrl = "$baseUrl?estate_id=$estateId&sn=$deviceSn"
        
        val qrBitmap = QrCodeGenerator.createQRImage(applyUrl, DimenUtils.getDp(375), DimenUtils.getDp(375))

        val rotatedQrBitmap = BitmapUtils.rotateBitmap(qrBitmap, 0f, 0.3f, 0.3f)
        // Only the callback switches to Main; building the bitmap stays on the invoking
        // dispatcher.
        withContext(Dispatchers.Main) {
            displayCallback.visitorsApplyForQRCode(rotatedQrBitmap)
        }
    }
}
