package com.dratalin.repo.bean

import com.dratalin.JsonName

/**
 * JSON keys follow the JsonName annotations, not property names: face_template fills
 * vlFaceTemplate and vlface_template fills irFaceTemplate, so keep these pairings when renaming.
 */
data class PersonnelInfoBean(
    @JsonName("user_id")
    var userId: String? = "",

    var name: String? = "",

    @JsonName("Ic")
    var ic: String? = "",

    @JsonName("id_valid")
    var idValid: String? = "",

    @JsonName("face_template")
    var vlFaceTemplate: String? = "",

    @JsonName("vlface_template")
    var irFaceTemplate: String? = "",

    @JsonName("user_type")
    var userType: Int? = null,

    @JsonName("confidence_level")
    var confidenceLevel: Float? = null,

    @JsonName("valid_cycle")
    var validCycle: List<Time>? = null,

    var idCard: String? = null,

    @JsonName("effect_Time")
    var effectTime: String? = null
)
