/*
 * Sends info and error messages to AppLogger under the tag dratalin. Top-level functions give the
 * same calls without the object prefix. logInfoIfDebug logs only while App reports isDebug.
 */
package com.dratalin

/**
 * 功能描述：日志输出入口，经 AppLogger 打印
 */
object Logger {

    private const val TAG = "dratalin"

    @JvmStatic
    fun logInfo(msg: String?) {
        AppLogger.getInstance().info(msg, TAG)
    }

    @JvmStatic
    fun logError(msg: String?) {
        AppLogger.getInstance().error(msg, TAG)
    }
}

fun logInfo(msg: String?) = Logger.logInfo(msg)

/** 仅调试版输出的日志 */
fun logInfoIfDebug(msg: String?, tag: String = "dratalin") {
    if (App.instance().isDebug) AppLogger.getInstance().info(msg, tag)
}

fun logError(msg: String?) = Logger.logError(msg)

/**
 * The extension compiles to a static logError(String), so this JVM name keeps it apart from the
 * top-level logError(String?).
 */
@JvmName("logErrorOf")
fun String.logError() = Logger.logError(this)
