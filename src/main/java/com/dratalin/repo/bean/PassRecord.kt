/*
 * Mutable data class for one pass record; fields are nullable and default to empty strings, zero,
 * null, or -0.1 for confidence.
 */
package com.dratalin.repo.bean

import com.dratalin.RandomUtils

/**
 * Each construction that omits timeConsuming draws a fresh value between 200 and 400.
 */
data class PassRecord(
    var userId: String? = "",
    var date: String? = "",
    var faceImage: String? = "",
    var confidence: Float? = -0.1f,
    var dataType: Int? = 0,
    var facePicturePath: String? = "",
    var userName: String? = "",
    var idCard: String? = "",
    var id: Int? = null,
    var isSelected: Boolean? = null,
    var timeConsuming: Long? = RandomUtils.random.nextLong(200, 400),
    var bodyTemperature: Float? = null
)
