/*
 * Passes debug, info, warning and error messages to LogPrinter under an optional tag, and drops
 * null messages. Callers share one lazily created instance. init adds a pretty-formatted Android
 * log adapter only when isDebug is true.
 */
package com.dratalin

import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.PrettyFormatStrategy

class AppLogger : LogInterface {

    companion object Holder {
        @Volatile
        private var mInstance: AppLogger? = null

        @JvmStatic
        fun getInstance(): AppLogger {
            // Double-checked locking: the volatile read skips the lock once the instance exists,
            // and the second check inside synchronized stops two racing threads from each creating
            // one.
            return mInstance ?: synchronized(this) {
                mInstance ?: AppLogger().also { mInstance = it }
            }
        }
    }

    override fun debug(msg: String?, tag: String?) {
        // A null message prints nothing, and the same holds for the other three levels.
        msg?.let {
            LogPrinter.t(tag).d(msg)
        }
    }

    override fun error(msg: String?, tag: String?) {
        msg?.let {
            LogPrinter.t(tag).e(msg)
        }
    }

    override fun info(msg: String?, tag: String?) {
        msg?.let {
            LogPrinter.t(tag).i(msg)
        }
    }

    override fun warning(msg: String?, tag: String?) {
        msg?.let {
            LogPrinter.t(tag).w(msg)
        }
    }

    /**
     * With isDebug false this adds no adapter at all.
     */
    fun init(isDebug: Boolean, tag: String?) {
        if (isDebug) {
            LogPrinter.addLogAdapter(
                AndroidLogAdapter(
                    PrettyFormatStrategy.newBuilder()
                        .showThreadInfo(false)  // 是否显示线程信息
                        .methodCount(3)         // 显示方法的个数
                        .methodOffset(2)        // 方法的偏移量
                        .tag(tag)               // 全局的tag
                        .build()
                )
            )
        }
    }
}
