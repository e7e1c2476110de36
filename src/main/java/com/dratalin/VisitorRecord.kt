/*
 * VisitorRecord holds one visit: ID card fields, the face capture used for matching, and optional
 * temperature readings. getUploadIdCardRecordParams turns these into a JSON upload payload. It
 * reads both photos either as file paths to be Base64-encoded or as Base64 text already, as
 * photoIsAbsolutePath says. It also fills each key with a default when the field is null.
 */
package com.dratalin

import java.io.File

import org.json.JSONObject

/**
 * 访客识别记录
 */
data class VisitorRecord(
    var idNumber: String? = null, //识别证号
    var idName: String? = null, //姓名
    var idPhoto: String? = null, //证件信息头像图片的文件名
    var idBirthday: Long? = null, //生日
    var idGender: String? = null, //性别
    var idEthnic: String? = null, //民族
    var idAddress: String? = null, //住址
    var identificationPhoto: String? = null, //拍摄的用来识别的人脸数据的文件名
    var identificationTime: Long? = null,
    var confidence: Float? = null,
    var idIssue: String? = "",
    var idValid: Long? = null,
    var idValidStart: Long? = null,
    var photoIsAbsolutePath: Boolean = true, //photo字段是否是绝对路径
    var recordType: Int? = 0,
    var id: Long? = null,
    var isSelected: Boolean? = null,
    var timeConsuming: Long? = RandomUtils.nextLong(200, 400),

    var bodyTemperature: Float? = null, //体温
    var btReflectivity: Int? = null, //体温反射率
    var roomTemperature: Float? = null, //室温
) {

    // 获取上传身份证识别记录的参数
    fun getUploadIdCardRecordParams(): JSONObject {
        // When photoIsAbsolutePath is true, idPhoto and identificationPhoto must be non-null or
        // the !! throws NullPointerException; when false, each field is used as the Base64 text
        // itself.
        val idCardHeadIconBase64 =
            if (photoIsAbsolutePath) FileUtils.getBase64ByFilePath(File(idPhoto!!)) else idPhoto
        val identificationPhotoBase64 = if (photoIsAbsolutePath)
            FileUtils.getBase64ByFilePath(File(identificationPhoto!!))
        else identificationPhoto

        // Every key is written through JsonUtil.putValue, and null fields fall back to an empty
        // string or zero, so the payload never lacks a key.
        return JSONObject().apply {
            JsonUtil.putValue(this, "dev_sn", DeviceUtils.getSerialNumber())
            JsonUtil.putValue(this, "user_number", idNumber ?: "")
            JsonUtil.putValue(this, "user_name", idName ?: "")
            JsonUtil.putValue(
                this,
                "user_photo",
                BitmapUtils.getUploadImageByBase64(idCardHeadIconBase64 ?: "")
            )
            JsonUtil.putValue(
                this,
                "photo",
                BitmapUtils.getUploadImageByBase64(identificationPhotoBase64 ?: "")
            )
            JsonUtil.putValue(this, "recog_time", identificationTime ?: 0L)
            JsonUtil.putValue(this, "user_birthday", idBirthday ?: 0L)
            JsonUtil.putValue(this, "user_gender", idGender ?: "")
            JsonUtil.putValue(this, "user_address", idAddress ?: "")
            JsonUtil.putValue(this, "user_ethnic", idEthnic ?: "")
            JsonUtil.putValue(this, "user_issue", idIssue ?: "")

            // A start of -1 is sent as 0, as is a null start; for example, idValidStart -1 gives
            // user_valid_start 0.
            val validStart = idValidStart ?: 0L
            val valid = if (validStart == -1L) 0L else validStart
            // A null end is sent as 0, while an end of -1 is swapped below.
            val validEnd = idValid ?: 0L
            // -1 表示长期有效，使用固定的截止时间
            val idValidEnd = if (validEnd == -1L) 19880870400L else validEnd

            JsonUtil.putValue(this, "user_valid_start", valid)
            JsonUtil.putValue(this, "user_valid_end", idValidEnd)

            JsonUtil.putValue(this, "confidence", confidence ?: 0F)
            JsonUtil.putValue(this, "record_type", recordType ?: 0)

            // Temperature, reflectivity and room temperature go out as 0 when no reading was
            // stored.
            JsonUtil.putValue(this, "body_temperature", bodyTemperature ?: 0F)
            JsonUtil.putValue(this, "reflectivity", btReflectivity ?: 0)
            JsonUtil.putValue(this, "room_temperature", roomTemperature ?: 0F)
        }
    }
}
