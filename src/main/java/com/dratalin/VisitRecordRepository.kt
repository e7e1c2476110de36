/*
 * Rotates a QR visit's camera picture to the camera orientation and stores it when there is room,
 * then saves the record either way.
 */
package com.dratalin

import android.graphics.Bitmap

/**
 * Keeps QR visits: the camera picture under the visitor QR photo path and the record in
 * ir_qr_visit_record, from where the record upload sends it.
 */
object VisitRecordRepository {

    fun save(record: QrVisitRecord, avatar: Bitmap?) {
        val bitmap = BitmapUtils.rotateBitmap(avatar, CameraConfig.getInstance().vlOrientation.toFloat())
        // The picture is written only when rotation returns a bitmap and the cleaner check for its
        // allocation byte count returns true; otherwise verifyImage keeps its prior value.
        if (bitmap != null && RecordCleaner.noSpaceDeleteExpiredRecordImage(bitmap.allocationByteCount)) {
            val path = DatabaseConfig.getVisitorQRCodePhotoPath(record.qrCodeId)
            if (FileUtils.saveBitmap(path, bitmap)) {
                record.verifyImage = path
            }
        }
        SaveQrVisitRecord(record)
    }
}
