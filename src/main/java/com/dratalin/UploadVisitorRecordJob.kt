/*
 * Runs the visitor record sync in a coroutine, logs any exception and resets the visitor upload
 * flag whether the sync succeeded or failed.
 */
package com.dratalin

import android.util.Log
import kotlinx.coroutines.CoroutineScope

/**
 * 上传访客记录
 */
class UploadVisitorRecordJob : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            VisitorRecordSync()
        } catch (e: Exception) {
            logInfo("离线记录上传失败：${Log.getStackTraceString(e)}")
        } finally {
            RecordCleaner.visitorRecordManager.isUpload.set(false)
        }
    }
}
