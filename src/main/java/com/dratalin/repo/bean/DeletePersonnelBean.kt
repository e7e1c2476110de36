/*
 * Holds a type, user id and time, none with defaults; SerializedName maps the userId field to the
 * JSON key user_id for Gson.
 */
package com.dratalin.repo.bean

import com.google.gson.annotations.SerializedName

data class DeletePersonnelBean(
    @get:JvmName("getType")
    @set:JvmName("setType")
    var type: Int,

    @field:SerializedName(value = "user_id")
    @get:JvmName("getUserId")
    @set:JvmName("setUserId")
    var userId: String?,

    @get:JvmName("getTime")
    @set:JvmName("setTime")
    var time: String?
)
