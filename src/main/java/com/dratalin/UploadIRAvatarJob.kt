/*
 * Each invocation builds an IrAvatarUploadTask around the body builder given at construction and
 * calls its run.
 */
package com.dratalin

import kotlinx.coroutines.CoroutineScope

/**
 * 上传数据库中未上传的红外头像（人员修改数据）
 */
class UploadIRAvatarJob(
    private val bodyBuilder: UploadRecordRepo.AvatarUploadBodyBuilder,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        UploadRecordRepo.IrAvatarUploadTask(bodyBuilder).run()
    }
}
