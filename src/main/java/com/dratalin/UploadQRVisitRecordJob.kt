/*
 * Each invocation creates a new QrVisitRecordUploadTask and calls its run.
 */
package com.dratalin

import kotlinx.coroutines.CoroutineScope

/**
 * 上传数据库中的二维码验证记录
 */
class UploadQRVisitRecordJob : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        UploadRecordRepo.QrVisitRecordUploadTask().run()
    }
}
