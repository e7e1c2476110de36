/*
 * Holds a QR code's ids, start and end times and serial list; only qrType and userId have
 * defaults.
 */
package com.dratalin.repo.bean

data class QRBean(
    var qrCodeId: Int,
    var validateCount: Int,
    var estateId: Int,
    var sn: List<String>?,
    var startTime: Long,
    var endTime: Long,
    var qrType: Int? = null,
    var userId: Int? = null
)
