/*
 * Rotates a QR visit photo by the camera orientation, saves it if RecordCleaner accepts its size,
 * then uploads the record in every case.
 */
package com.dratalin

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope

class QrVisitUpload(val bitmap: Bitmap, val record: QrVisitRecord) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var rotatedBitmap = BitmapUtils.rotateBitmap(
            bitmap, CameraConfig.getInstance().vlOrientation.toFloat()
        )
        // The rotated bitmap's allocation byte count is the space checked; a false result skips
        // saving.
        if (rotatedBitmap != null && RecordCleaner.noSpaceDeleteExpiredRecordImage(rotatedBitmap.allocationByteCount)) {
            val path = DatabaseConfig.getVisitorQRCodePhotoPath(record.qrCodeId)
            if (FileUtils.saveBitmap(path, rotatedBitmap)) {
                // This is set only after a successful save, so a failed write leaves verifyImage
                // unchanged.
                record.verifyImage = path
            }
        }
        val uploader = RecordUploader()
        uploader.uploadQRVisitRecord(record)
    }
}
