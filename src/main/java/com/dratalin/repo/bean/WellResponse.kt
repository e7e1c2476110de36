/*
 * Generic reply mapped from JSON keys Result, Content and Msg.
 */
package com.dratalin.repo.bean

import com.google.gson.annotations.SerializedName

data class WellResponse<T>(
    @SerializedName("Result") var result: Int?,
    @SerializedName("Content") var content: T?,
    @SerializedName("Msg") var msg: String?
) {
    fun isSuccess(): Boolean {
        // A null or nonzero Result counts as failure.
        return result == 0
    }
}
