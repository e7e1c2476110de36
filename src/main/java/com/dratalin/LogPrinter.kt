/*
 * Calls reach the library's Logger through its full name, because com.dratalin has its own Logger
 * object.
 */
package com.dratalin

import com.orhanobut.logger.LogAdapter
import com.orhanobut.logger.Printer

/**
 * 功能描述：AppLogger 所用的日志库（com.orhanobut:logger）
 */
object LogPrinter {
    fun t(tag: String?): Printer = com.orhanobut.logger.Logger.t(tag)

    fun addLogAdapter(adapter: LogAdapter) = com.orhanobut.logger.Logger.addLogAdapter(adapter)
}
