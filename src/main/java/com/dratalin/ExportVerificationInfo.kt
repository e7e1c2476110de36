/*
 * Mutable record of one exported verification, with confidence defaulting to -0.1f.
 */
package com.dratalin

data class ExportVerificationInfo(
    var userId: String? = "",
    var date: String? = "",
    var confidence: Float? = -0.1f,
    var bodyTemperature: Float? = null,
    var userName: String? = "",
    var faceImage: String? = ""
)
