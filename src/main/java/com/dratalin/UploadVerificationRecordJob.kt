/*
 * Coroutine job that counts the stored verification records and uploads known-person batches, then
 * stranger batches. It always clears the upload flag when it finishes.
 */
package com.dratalin

import android.util.Log
import com.dratalin.repo.db.AppDatabase
import kotlinx.coroutines.CoroutineScope

/**
 * 上传验证记录
 */
class UploadVerificationRecordJob : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val dao = AppDatabase.getInstance(App.instance())
                .verificationRecordDao
            // 数量
            val allCount = dao.getCount()
            // 没有验证记录
            if (allCount == 0) {
                RecordCleaner.verificationRecordManager.recordCount.set(0)
            } else {
                // Each image deleted after a successful upload later decrements this counter
                // inside the pruner.
                RecordCleaner.verificationRecordManager.recordCount.addAndGet(allCount)
                // 上传认识人的验证记录
                VerificationRecordPruner(dao, false)
                // 上传陌生人的验证记录
                VerificationRecordPruner(dao, true)
            }
        } catch (e: Exception) {
            // Exceptions from the database or the uploads end here; they are logged and not
            // rethrown.
            logInfo("验证记录上传失败 ---------- ${Log.getStackTraceString(e)}")
        } finally {
            // 上传操作完成 还原标记
            RecordCleaner.verificationRecordManager.isUpload.set(false)
        }
    }
}
