/*
 * Carries one person's row of user data, whose identity rests solely on userId, so sets and maps
 * treat rows sharing an ID as one entry.
 */
package com.dratalin.repo.bean

import android.text.TextUtils

data class ExcelData(
    var userId: String = "",  // 员工号
    var userName: String = "", // 姓名
    var facePicturePath: String = "", // 头像照片路径
    var idCard: String = "", // 身份证号
    var phoneNumber: String = "", // 手机号
    var cardNumber: String = "", // 卡号
    var validityPeriod: String = "", // 有效期
    var userType: Int = -1, // 身份标记
    var irFacePicturePath: String = "", // 黑白照片路径
    var confidenceLevel: Float? = null,
    var validCycle: String? = null // 有效周期
) {
    /**
     * The exact class check rejects subclasses, and two rows with empty userId count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != ExcelData::class.java) return false
        other as ExcelData
        // 只比较 userId，忽略其他属性
        return userId == other.userId
    }

    override fun hashCode(): Int {
        // 只根据 userId 计算 hashCode
        return userId.hashCode()
    }

    /**
     * True only for a row with an ID card number but no face photo, IR photo or card number; a
     * filled cardNumber alone makes it false.
     */
    fun isIDCardVisitor(): Boolean {
        return TextUtils.isEmpty(facePicturePath) &&
                TextUtils.isEmpty(irFacePicturePath) &&
                TextUtils.isEmpty(cardNumber) &&
                !TextUtils.isEmpty(idCard)
    }
}
