package com.dratalin.repo.bean

/**
 * Description: <删除多项时的应答><br>
 *
 * @property cmd String 收到消息类型
 * @property code Int 是否执行成功的标识
 * @property msg String 提示信息
 * @property delFailed List<WSBaseDataResult>? 删除失败的结果
 */
data class WSDelMultiResult(
    var cmd: String?,			     //收到消息类型
    var code: Int,				    //是否执行成功的标识
    var msg: String? = "",             //提示信息
    var delFailed: List<WSBaseDataResult>? = null
)
