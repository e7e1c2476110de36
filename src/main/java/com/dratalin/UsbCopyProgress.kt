/*
 * The listener passes each percent to the lambda and always returns true, so the copy never stops
 * early and ends by reporting 100.
 */
package com.dratalin

/**
 * 复制 U 盘文件到本地，只关心进度的调用方（UDiskUpdater）以 lambda 接收进度，复制不中断
 */
fun UsbHelper.saveUSbFileToLocal(file: UsbFile, path: String, onProgress: (Int) -> Unit): Boolean =
    saveUSbFileToLocal(file, path, object : UsbHelper.DownloadProgressListener {
        override fun downloadProgress(progress: Int): Boolean {
            onProgress(progress)
            return true
        }
    })
