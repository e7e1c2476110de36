/*
 * Saves a verification record to the database. When the cleaner check allows, it first writes the
 * base64 face image to a file, and afterwards it increments the shared verification record
 * counter.
 */
package com.dratalin

import com.dratalin.repo.db.AppDatabase
import java.io.File
import kotlin.random.Random

/**
 * 保存验证记录到数据库
 */
object SaveVerificationRecord : (VerificationInfo?) -> Unit {
    override fun invoke(record: VerificationInfo?) {
        record ?: return
        // When this returns false, faceImage is stored unchanged as the original base64 text.
        if (RecordCleaner.noSpaceDeleteExpiredRecordImage()) {
            // 保存 base64 图片
            val savePath = LogoConfig.getPassRecordPicturePath(record.userId ?: "")
            // base64 转 file
            FileUtils.base64ToFile(record.faceImage ?: "", File(savePath))
            // 设置图片路径
            record.faceImage = savePath
        }
        // 添加假数据
        record.timeConsuming = Random.nextLong(200, 400)
        // 保存到数据库
        val id = AppDatabase.getInstance(App.instance())
            .verificationRecordDao
            .insert(record)
        RecordCleaner.verificationRecordManager.recordCount.addAndGet(1)
        logInfo("验证记录 保存到数据库id --- $id")
    }
}
