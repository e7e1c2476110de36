package com.dratalin

/** 导出数据到 U 盘时的错误，message 直接显示给用户 */
open class ExportException(message: String?) : Exception(message)

/** 导出日志到 U 盘时的错误，message 直接显示给用户 */
class UsbExportException(message: String?) : ExportException(message)

/** 从 U 盘导入时的错误，message 直接显示给用户 */
open class ImportException(message: String?) : Exception(message)

/** 从 U 盘导入文件时的错误，message 直接显示给用户 */
class UsbImportException(message: String?) : ImportException(message)
