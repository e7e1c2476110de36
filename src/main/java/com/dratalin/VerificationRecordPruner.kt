/*
 * Drains verification records of one kind from the database in batches of four and uploads each
 * batch. On success it deletes the rows and image files, and it gives up after two failures in a
 * row.
 */
package com.dratalin

import java.io.File

/**
 * 验证记录上传
 */
object VerificationRecordPruner : (FaceRecordDao, Boolean) -> Unit {
    override fun invoke(dao: FaceRecordDao, isStranger: Boolean) {
        // 记录人数每次 4 人
        var failCount = 0
        while (true) {
            // The offset is always 0 because uploaded rows are deleted, so the next query returns
            // the following batch, while a failed batch is fetched again.
            val list = if (isStranger)
                dao.getStrangerVerificationRecord(0, 4)
            else
                dao.getOwnerVerificationRecord(0, 4)
            // 不足 4 条 到底了
            val end = (list?.size ?: 0) < 4
            val handled = if (!list.isNullOrEmpty()) {
                // 上传验证记录
                val images = ArrayList<File>()
                val success = RecordBatchUploader(isStranger, list, images)
                if (success) {
                    // 删除 图片 和 验证记录
                    val stat = dao.delete(list)
                    logInfo("删除数据: $stat")
                    for (f in images) {
                        FileUtils.deleteFile(f)
                        RecordCleaner.verificationRecordManager.recordCount.decrementAndGet()
                        logInfo("删除验证保存的记录 -------- ${f.absolutePath}")
                    }
                    failCount = 0
                    true
                } else {
                    failCount++
                    // 上传失败 再轮询 2 下
                    if (failCount == 2) {
                        // 停止轮询
                        return
                    }
                    false
                }
            } else {
                true
            }
            // Example with 6 records: the first pass gets 4 and continues, and the second gets 2,
            // sets end, and returns once its upload succeeds.
            if (end && handled) {
                // 到底了 和 处理好了 停止循环
                return
            }
        }
    }
}
