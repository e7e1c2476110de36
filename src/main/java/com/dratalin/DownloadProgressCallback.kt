package com.dratalin

import android.app.Activity
import java.io.File

/**
 * 下载进度回调类
 *
 * 负责：
 * - 在主线程更新进度条
 * - 进度达到 100 时在主线程处理本地文件
 * - 用户取消后通知中断下载
 *
 * @property activity 关联的Activity，用于UI更新
 * @property path 文件本地保存路径
 */
class DownloadProgressCallback(val activity: Activity, val path: String) : UsbHelper.DownloadProgressListener {
    /**
     * 下载进度回调核心方法
     *
     * @param progress 当前进度 (0-100)
     * @return true继续下载，false中断下载（用户取消时）
     */
    override fun downloadProgress(progress: Int): Boolean {
        // UI操作需要在主线程执行
        activity.runOnUiThread {
            UDiskUpdater.progressBar?.progress = progress
        }
        // At 100 the file is handed to installApk on the main thread, queued after the final
        // progress update.
        if (progress == 100) {
            activity.runOnUiThread {
                val file = File(path)
                UDiskUpdater.installApk(file)
            }
        }
        // 返回true继续下载，返回false中断
        return !UDiskUpdater.downloadHandled
    }
}
