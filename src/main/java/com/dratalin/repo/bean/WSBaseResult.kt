package com.dratalin.repo.bean

/**
 * @property form String
 * @property to String
 * @property data T
 * @property cmd String
 */
data class WSBaseResult<T>(
    var form: String?,
    var to: String?,
    var data: T,
    var cmd: String? = "to_client"
)
