/*
 * Holds one recognition record and builds its upload JSON, reading the photo from disk when
 * faceImage is a file path; each read of uploadRecordParams rebuilds the object and re-encodes the
 * image.
 */
package com.dratalin

import java.io.File
import kotlin.random.Random
import org.json.JSONObject

/**
 * Every field has a default; timeConsuming gets a random value from 200 to 399, as nextLong
 * excludes its upper bound.
 */
data class VerificationInfo(
        var userId:String? = "",
        var date: String? = "",
        var faceImage:String? = "",
        var confidence: Float? = -0.1f,
        var type: Int? = 0,
        var id: Int? = null,
        var isSelected: Boolean? = null,
        var photoIsAbsolutePath:Boolean = true,
        var timeConsuming:Long? = Random.nextLong(200, 400),
        var bodyTemperature:Float? = null,
        var btReflectivity: Int? = null,
        var roomTemperature: Float? = null) {
    /**
     * Only type 7 is named manual; null and any other type count as face.
     */
    val recogTypeName : String get() = if(type == 7) "manual" else "face"

    val uploadRecordParams : JSONObject get() {
        // With photoIsAbsolutePath true, a null faceImage makes the !! throw.
        val faceImage = if(photoIsAbsolutePath) FileUtils.getBase64ByFilePath(File(faceImage!!)) else faceImage
        // Local users are reported under a fixed id
        val userId = if(isLocalUser()) "F1000001" else userId

        val data = JSONObject()
        JsonUtil.putValue(data, "user_id", userId ?: "")
        JsonUtil.putValue(data, "recog_time", date ?: "")
        JsonUtil.putValue(data, "recog_type", recogTypeName)
        JsonUtil.putValue(data, "photo", BitmapUtils.getUploadImageByBase64(faceImage ?: ""))
        JsonUtil.putValue(data, "body_temperature", bodyTemperature?.toString() ?: "")
        JsonUtil.putValue(data, "confidence", confidence?.toString() ?: "")
        // Missing reflectivity and room temperature are sent as zero, but missing temperature and
        // confidence become empty strings.
        JsonUtil.putValue(data, "reflectivity", btReflectivity ?: 0)
        JsonUtil.putValue(data, "room_temperature", roomTemperature ?: 0f)
        return data
    }

    fun isLocalUser() : Boolean {
        // A null userId is not local, since null == true is false.
        return userId?.startsWith("DL") == true
    }
}
