/*
 * info sends the message through the given logger with a null tag.
 */
package com.dratalin

/**
 * 功能描述：经给定的日志接口输出
 */
object LogUtils {
    fun info(log: LogInterface, msg: String?) {
        log.info(msg, null)
    }
}
