package com.dratalin.repo.bean

import com.dratalin.JsonKey

/**
 * Fields without JsonKey use their property name as the key, so name is serialized as "name".
 */
data class WSUser(
    @JsonKey("user_id") var userId: String = "",//用户 ID
    var name: String = "",//用户名称
    @JsonKey("face_template")
    var faceTemplate: String = "",//人脸特征值
    @JsonKey("vlface_template")
    var vlfaceTemplate: String = "",//可见光人脸特征值
    @JsonKey("id_valid")
    var valid: String = "",//是否从底层删除用户
    @JsonKey("Ic")
    var icCard: String = "",//此用户的 IC 卡号
    @JsonKey("confidence_level")
    var confidenceLevel: String? = null,//可选,此用户认证时的最低相似度
    @JsonKey("user_type")
    var userType: Int? = null,// 可选,User 用户类型
    @JsonKey("valid_cycle")
    var validCycle: List<Time>? = null,//可选，Time 表示用户在几点几分到几点几分有效
)
