/*
 * Checks a downloaded APK against the server's MD5 and acts on the result on the main thread. On a
 * match it records the update time, installs the file and unregisters the download observer. On a
 * mismatch it starts the download again.
 */
package com.dratalin

import android.util.Log
import com.dratalin.repo.bean.AppUpdateInfo
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 异步检查下载状态
class DownloadCheckCoroutine(private val info: AppUpdateInfo) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val downloadedFile = File(UDiskUpdater.apkFilePath)
            // The hash is computed before the switch to Main, so it runs on the caller's
            // dispatcher.
            val fileMD5 = FileUtils.getFileMD5(downloadedFile)
            Logger.logInfo("download file md5: $fileMD5  server md5 ${info.file_md5}")

            // 在UI线程上更新UI
            withContext(Dispatchers.Main) {
                if (fileMD5 == info.file_md5) {
                    // A missing or non-numeric relation_time is stored as -1.
                    SettingsHolder.putLastUpdateTime(info.relation_time?.toLongOrNull() ?: -1L)

                    // 校验通过，处理已下载的文件
                    UDiskUpdater.installApk(downloadedFile)

                    // 如果有ContentObserver，取消注册
                    UDiskUpdater.downloadObserver?.let {
                        App.instance().contentResolver.unregisterContentObserver(it)
                        // Clearing the field stops a later match from unregistering the same
                        // observer again.
                        UDiskUpdater.downloadObserver = null
                    }
                } else {
                    Logger.logError("md5 校验不通过，重新下载")
                    UDiskUpdater.startDownload(info)
                }
            }
        } catch (e: Exception) {
            // Any failure, such as in hashing or installing, is only logged and starts no retry.
            Logger.logError("异常：${Log.getStackTraceString(e)}")
        }
    }
}
