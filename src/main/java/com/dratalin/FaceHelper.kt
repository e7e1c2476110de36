/*
 * Holds the outcome of a face-recognition check by extending a failure result with nullable
 * identity, confidence and validity fields, where null means the field was never set.
 */
package com.dratalin

/**
 * 人脸识别判定
 */
class FaceHelper(override var result: Int, override var hint: String = "") : FailureResult(result, hint) {

    var isReEnter: Boolean? = null

    //是否存在有效周期
    var isExistValidCycle: Boolean? = null

    //个人信息里是否存在近红外图片
    var isExistIRPhoto: Boolean? = null

    //个人置信度
    var personalConfidenceLevel: Float? = null

    //证件号码
    var cardNumber: String? = null

    //有效期
    var validityPeriod: String? = null

    //与本次验证的人员是否是相同的，根据姓名与用户编号判断
    fun isSamePerson(other: FaceHelper?): Boolean {
        if (other == null) return false
        // Both name and userId must match, so equal names with different userIds count as
        // different people.
        return (name == other.name && userId == other.userId)
    }
}
