/*
 * With names ["app"], old.log is accepted and app.log is not. Folders are never accepted.
 */
package com.dratalin

import java.io.File
import java.io.FileFilter

/**
 * 选出日志文件夹中要删除的旧日志：名字（去掉扩展名）不在 names 中的文件
 */
class LogFileFilter(private val names: Array<String>) : FileFilter {
    override fun accept(file: File): Boolean = file.isFile && file.nameWithoutExtension !in names
}
