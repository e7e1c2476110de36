package com.dratalin.repo.bean

/**
 * 在线授权应答报文   cmd 、 code 、 msg 、 ir_face_template 、 vl_face_template
 * 默认给个 cmd
 * 此类对应的 json 格式：
 * 成功
{
"cmd": "onlineAuthorizationRet" ,
"code": 0 ,
"ir_face_template": "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx" ,
"vl_face_template": "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx" ,
}
失败
{
"cmd": "onlineAuthorizationRet" ,
"code": 1 ,
"msg": 错误信息
}
 * **/
data class WSOnlineAuthorizationResult(
    var cmd: String,
    var code: Int,
    var msg: String = "",
    var ir_face_template: String = "",
    var vl_face_template: String = "",
    ) {
    /**
     * Both factories fix cmd to "onlineAuthorizationRet", so every reply built here carries the
     * same command name as the documented JSON.
     */
    companion object {
        /**
         * 请注意此处 code 默认是 1，是失败的意思
         * **/
        fun createFailureData(msg: String, code: Int = 1): WSOnlineAuthorizationResult {
            // Only msg is passed, so both face templates stay empty strings on failure; callers
            // can pass a code other than 1 for distinct errors.
            return WSOnlineAuthorizationResult("onlineAuthorizationRet", code, msg)
        }

        /**
         * 请注意此处 code 返回的是0 ，是成功的意思
         * **/
        fun createSuccessData(irFaceTemplate: String, vlFaceTemplate: String = ""): WSOnlineAuthorizationResult {
            // msg stays empty on success, and vlFaceTemplate defaults to empty when only the
            // infrared template is available.
            return WSOnlineAuthorizationResult(
                "onlineAuthorizationRet",
                0,
                ir_face_template = irFaceTemplate,
                vl_face_template = vlFaceTemplate
            )
        }
    }
}
