package com.dratalin.repo.bean

import com.dratalin.JsonKey

data class WellResponse<T>(
    @JsonKey("Result") var result: Int?,
    @JsonKey("Content") var content: T?,
    @JsonKey("Msg") var msg: String?
) {
    fun isSuccess(): Boolean {
        // A null result counts as failure, as does any non-zero value.
        return result == 0
    }
}
