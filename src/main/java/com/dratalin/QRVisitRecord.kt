/*
 * Mutable QR visit record whose timeConsuming defaults to RandomUtils.nextLong(200, 400).
 */
package com.dratalin

data class QrVisitRecord(
    var qrCodeId: Int = -1,
    var time: Long = -1,
    var verifyImage: String? = "",

    var id: Long? = null,
    var isSelected: Boolean? = null,
    var timeConsuming: Long? = RandomUtils.nextLong(200, 400)
)
