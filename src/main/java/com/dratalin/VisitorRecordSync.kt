/*
 * Uploads stored visitor records one at a time. Each uploaded row is deleted and the shared
 * visitor counter is decremented, until the table is empty or two uploads in a row fail.
 */
package com.dratalin

import com.dratalin.repo.db.AppDatabase

/**
 * 上传数据库中的访客记录
 */
object VisitorRecordSync : () -> Unit {
    override fun invoke() {
        val dao = AppDatabase.getInstance(App.instance())
            .visitorRecordDao
        // 获取数量
        var count = dao.getCount()
        if (count == 0) {
            // 设置为0
            RecordCleaner.visitorRecordManager.recordCount.set(0)
            return
        }
        // 加入记录数量中
        RecordCleaner.visitorRecordManager.recordCount.addAndGet(count)
        var failCount = 0
        while (true) {
            // 获取一条记录
            val first = dao.getIdentificationRecordDesc(0, 1)?.getOrNull(0)
            if (first != null) {
                // 上传到服务器
                val result = IdCardRecordUploader(first)
                if (result) {
                    // 上传成功 删除
                    dao.delete(first)
                    RecordCleaner.visitorRecordManager.recordCount.decrementAndGet()
                    failCount = 0
                } else {
                    // 上传失败 稍微轮询 1 下
                    failCount++
                    if (failCount == 2)
                        break
                }
            } else {
                // 没数据跳出循环
                break
            }
        }
    }
}
