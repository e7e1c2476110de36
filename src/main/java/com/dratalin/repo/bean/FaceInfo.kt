/*
 * Mutable data class holding one face record's identity, match score, image and flags.
 */
package com.dratalin.repo.bean

import android.graphics.Bitmap

data class FaceInfo(
    var name: String? = "",
    var number: String? = "-- --",
    var ic: String? = "",
    var validityPeriod: String? = "",   // 有效期限
    var isEnroll: Boolean = false,
    var bitmap: Bitmap? = null,
    var confidenceValue: Float = -0.1f,   // 比对值
    var passType: Int = 0,
    var tag: Any? = null,
    var hint: String? = null,
    var confidenceLevel: Float? = null, //比对阈值
    var isExistIRPhoto:Boolean?=null,// 标识是否存在红外图片
    var isExistValidCycle:Boolean?=null,// 标识是否存在有效期限
    var facePicturePath: String? = "",    //人脸图片path。
    var isSameFace: Boolean = false
) {
    /**
     * Compares only name and number, unlike the generated equals, so records that differ in score,
     * image or flags still match. A null argument returns false, and two null names count as
     * equal.
     */
    fun isSamePerson(info: FaceInfo?): Boolean {
        if (info == null) return false
        return name == info.name && number == info.number
    }
}
