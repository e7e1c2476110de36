package com.dratalin.repo.bean

import com.google.gson.annotations.SerializedName

/**
 * Fields without SerializedName use their property name as the key, so name is serialized as "name".
 */
data class WSUser(
    @SerializedName("user_id") var userId: String = "",//用户 ID
    var name: String = "",//用户名称
    @SerializedName("face_template")
    var faceTemplate: String = "",//人脸特征值
    @SerializedName("vlface_template")
    var vlfaceTemplate: String = "",//可见光人脸特征值
    @SerializedName("id_valid")
    var valid: String = "",//是否从底层删除用户
    @SerializedName("Ic")
    var icCard: String = "",//此用户的 IC 卡号
    @SerializedName("confidence_level")
    var confidenceLevel: String? = null,//可选,此用户认证时的最低相似度
    @SerializedName("user_type")
    var userType: Int? = null,// 可选,User 用户类型
    @SerializedName("valid_cycle")
    var validCycle: List<Time>? = null,//可选，Time 表示用户在几点几分到几点几分有效
)
