/*
 * A plain holder filled per reply; success is read-only and always equals successFlag, which is
 * false until set.
 */
package com.dratalin

/**
 * PC 对设备上传（记录、红外头像）的回复
 */
class UploadResponse {
    var successFlag: Boolean = false

    /**
     * 失败时的错误说明
     */
    var text: String? = null

    /**
     * 要应答的功能码；为空时不应答
     */
    var requestId: Byte? = null

    val success: Boolean
        get() = successFlag
}
