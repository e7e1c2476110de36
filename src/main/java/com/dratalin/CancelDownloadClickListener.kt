/*
 * Cancels an update download on click: it removes the DownloadManager task if an id is set,
 * otherwise sets the flag that makes DownloadProgressCallback return false, then resets the
 * updater and shows a toast.
 */
package com.dratalin

import android.app.DownloadManager
import android.content.Context
import android.view.View

/**
 * 取消下载：已有 DownloadManager 任务时移除该任务，否则设置取消标志
 */
class CancelDownloadClickListener(val context: Context) : View.OnClickListener {
    override fun onClick(v: View) {
        // A zero id is treated as having no DownloadManager task, so cancellation falls back to
        // the flag.
        if (UDiskUpdater.downloadId != 0L) {
            val downloadManager =
                App.instance().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            downloadManager.remove(UDiskUpdater.downloadId)
        } else {
            UDiskUpdater.downloadHandled = true
        }
        UDiskUpdater.reset()
        Toasts.toast(context, R.string.ls)
    }
}
