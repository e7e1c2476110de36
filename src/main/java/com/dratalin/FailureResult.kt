/*
 * Holds a failed recognition outcome: the inherited result code and hint, plus optional
 * temperature, photo and face-match data, and a check on the result code.
 */
package com.dratalin

/**
 * 识别失败的结果
 */
open class FailureResult(override var result: Int, override var hint: String = "") : RecognitionResult(result, hint) {
    /**
     * 体温
     */
    var bodyTemperature: Float? = null

    /**
     * 认证照片
     */
    var verificationPhoto: ByteArray? = null

    /**
     * 是否为证件认证
     */
    var isIDCardVerification = false

    /**
     * 是否检测到体温
     */
    var detectBodyTemperature = false

    /**
     * 是否为同一张脸
     */
    var sameFace =false

    /**
     * 置信度的值
     */
    var confidenceValue = -0.1f

    /**
     * 人脸距离是否不合格
     */
    fun isFaceDistanceDisqualified():Boolean {
        // Only result codes 118 and 119 return true; every other code returns false.
        return result == 118||result == 119
    }
}
