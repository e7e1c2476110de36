package com.dratalin.repo.bean

/**
 * Description: <消息处理结果><br>
 * @property cmd 收到消息类型
 * @property code 是否执行成功的标识
 * @property msg 提示信息
 * @property user_id 主控id
 */
data class WSBaseDataResult(
    var cmd: String?,           //收到消息类型
    var code: Int,               //是否执行成功的标识
    var msg: String? = "",        //提示信息
    var user_id: String? = ""
) {

    /**
     * Success always carries code 0; failure defaults to code 1 but accepts any code, so callers
     * should treat any non-zero code as failure rather than only 1.
     */
    companion object {
        /**
         * 创建一个代表成功的结果对象
         * @param cmd String? 收到消息类型
         * @param msg String? 提示信息
         * @param user_id String? 主控id
         * @return WSBaseDataResult
         */
        fun createSuccessData(

            cmd: String?,
            msg: String? = "",
            user_id: String? = ""
        ) = WSBaseDataResult(cmd, 0, msg, user_id)

        /**
         * 创建一个代表失败的结果对象
         * @param cmd String? 收到消息类型
         * @param msg String? 提示信息
         * @param code Int 是否执行成功的标识
         * @param user_id String? 主控id
         * @return WSBaseDataResult
         */
        fun createFailureData(
            cmd: String?,
            msg: String?,
            code: Int = 1,
            user_id: String? = ""
        ) = WSBaseDataResult(cmd, code, msg, user_id)
    }
}
