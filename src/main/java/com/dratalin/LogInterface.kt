/*
 * Each level takes a message and an optional tag, and both may be null.
 */
package com.dratalin

/**
 * 功能描述：日志接口，AppLogger 实现
 */
interface LogInterface {
    fun debug(msg: String?, tag: String?)
    fun error(msg: String?, tag: String?)
    fun info(msg: String?, tag: String?)
    fun warning(msg: String?, tag: String?)
}
