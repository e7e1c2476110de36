/*
 * File helpers that catch and log their own exceptions and answer with an empty string, false or
 * null instead of throwing. The helpers that write create the parent directory first.
 */
package com.dratalin

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import android.util.Log
import java.io.File
import java.security.MessageDigest

typealias ImageUtils = BitmapUtils

object FileUtils {

    /** Deletes the file, or the directory with everything in it. A missing file counts as deleted. */
    fun deleteFile(file: File?): Boolean {
        // Null counts as missing and also gives true.
        if (file == null || !file.exists()) return true
        // deleteRecursively keeps going past a failure and then gives false, so part of a tree may
        // already be gone.
        return file.deleteRecursively()
    }

    /** The file's bytes as Base64 text; empty when the file is missing or cannot be read. */
    fun getBase64ByFilePath(file: File): String {
        return try {
            // Base64.DEFAULT inserts line breaks into long output, and a directory counts as
            // missing.
            if (!file.isFile) "" else Base64.encodeToString(file.readBytes(), Base64.DEFAULT)
        } catch (e: Exception) {
            logError("读取文件 base64 异常：${Log.getStackTraceString(e)}")
            ""
        }
    }

    /**
     * Writes the decoded Base64 text to the file, making its directory first. Empty or undecodable
     * text writes nothing and gives false.
     */
    fun base64ToFile(base64: String, file: File): Boolean {
        if (base64.isEmpty()) return false
        return try {
            // Text that is not valid Base64 throws here and gives false; an existing file is
            // overwritten.
            val bytes = Base64.decode(base64, Base64.DEFAULT)
            file.parentFile?.mkdirs()
            file.writeBytes(bytes)
            true
        } catch (e: Exception) {
            logError("base64 写入文件异常：${Log.getStackTraceString(e)}")
            false
        }
    }

    /** Saves the bitmap as a JPEG at the path (see BitmapUtils.saveBitmapToFile), making its directory first. */
    fun saveBitmap(path: String, bitmap: Bitmap): Boolean {
        return try {
            File(path).parentFile?.mkdirs()
            BitmapUtils.saveBitmapToFile(bitmap, path)
        } catch (e: Exception) {
            logError("保存图片异常：${Log.getStackTraceString(e)}")
            false
        }
    }

    /** Copies the asset to [directory]/[fileName], making the directory first. */
    fun copyFileByAssets(context: Context, assetName: String, fileName: String, directory: String): Boolean {
        return try {
            val target = File(directory, fileName)
            target.parentFile?.mkdirs()
            // An existing target is overwritten, and use closes both streams even when the copy
            // fails.
            context.assets.open(assetName).use { input ->
                target.outputStream().use { output -> input.copyTo(output) }
            }
            true
        } catch (e: Exception) {
            logError("拷贝 assets 文件 $assetName 异常：${Log.getStackTraceString(e)}")
            false
        }
    }

    /** The MD5 of the file's content as 32 lower-case hex digits; null when it cannot be read. */
    fun getFileMD5(file: File): String? {
        if (!file.isFile) return null
        return try {
            val digest = MessageDigest.getInstance("MD5")
            file.inputStream().use { input ->
                val buffer = ByteArray(8192)
                // Reads in 8 KB chunks, so a large file is never loaded whole.
                var read = input.read(buffer)
                while (read != -1) {
                    digest.update(buffer, 0, read)
                    read = input.read(buffer)
                }
            }
            // %02x prints each byte as two unsigned hex digits, so a byte of -1 becomes ff.
            digest.digest().joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            logError("计算文件 md5 异常：${Log.getStackTraceString(e)}")
            null
        }
    }
}
