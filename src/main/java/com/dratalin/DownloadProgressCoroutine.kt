/*
 * Copies the shared download progress into the progress bar, if one exists, and logs it.
 */
package com.dratalin

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

// 异步更新下载进度
class DownloadProgressCoroutine(private val progress: AtomicReference<Float?>) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null value shows as 0, and fractions are cut, so 42.9 becomes 42.
        UDiskUpdater.progressBar?.progress = (progress.get() ?: 0f).toInt()
        Logger.logInfo("下载中：${(progress.get() ?: 0f).toInt()}%")
    }
}
