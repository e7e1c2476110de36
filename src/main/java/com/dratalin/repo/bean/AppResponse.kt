/*
 * Holds a code, message and optional payload; isSuccess is true only for code 200, so the default
 * -1 reads as failure.
 */
package com.dratalin.repo.bean

data class AppResponse<T>(
    @get:JvmName("getCode")
    @set:JvmName("setCode")
    var code: Int = -1,

    @get:JvmName("getMsg")
    @set:JvmName("setMsg")
    var msg: String? = "",

    @get:JvmName("getData")
    @set:JvmName("setData")
    var data: T? = null
) {
    fun isSuccess(): Boolean = code == 200
}
