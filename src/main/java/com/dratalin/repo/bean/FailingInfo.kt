/*
 * Mutable record of a failed match: score, failure type code, hint and flags.
 */
package com.dratalin.repo.bean

data class FailingInfo(
    var confidenceValue: Float = 0f,
    var isSameFace: Boolean = false,
    var failureType: Int = 103,
    var failureHint: String? = "",
    var detectBodyTemperature: Boolean = false,
)
