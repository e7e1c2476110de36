package com.dratalin.repo.bean

import com.google.gson.annotations.SerializedName

/**
 * JSON keys follow the SerializedName annotations, not property names: face_template fills
 * vlFaceTemplate and vlface_template fills irFaceTemplate, so keep these pairings when renaming.
 */
data class PersonnelInfoBean(
    @SerializedName("user_id")
    var userId: String? = "",

    var name: String? = "",

    @SerializedName("Ic")
    var ic: String? = "",

    @SerializedName("id_valid")
    var idValid: String? = "",

    @SerializedName("face_template")
    var vlFaceTemplate: String? = "",

    @SerializedName("vlface_template")
    var irFaceTemplate: String? = "",

    @SerializedName("user_type")
    var userType: Int? = null,

    @SerializedName("confidence_level")
    var confidenceLevel: Float? = null,

    @SerializedName("valid_cycle")
    var validCycle: List<Time>? = null,

    var idCard: String? = null,

    @SerializedName("effect_Time")
    var effectTime: String? = null
)
