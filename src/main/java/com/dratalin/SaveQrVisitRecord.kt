/*
 * Stores one QR visit record in the database after giving it a random time cost, then increments
 * the shared QR record counter.
 */
package com.dratalin

import com.dratalin.repo.db.AppDatabase
import kotlin.random.Random

/**
 * 保存二维码访问记录
 */
object SaveQrVisitRecord : (QrVisitRecord) -> Unit {
    override fun invoke(record: QrVisitRecord) {
        // 增加假数据
        record.timeConsuming = Random.nextLong(200, 400)
        val id = AppDatabase.getInstance(App.instance())
            .qrVisitRecordDao()
            .insert(record)
        RecordCleaner.qrVisitRecordManager.recordCount.addAndGet(1)
        logInfo("数据库保存 id $id")
    }
}
