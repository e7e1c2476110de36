/*
 * Coroutine task that passes one PersonnelInfo to uploadEditData on a new RecordUploader, logging
 * any Exception instead of rethrowing it.
 */
package com.dratalin

import android.util.Log
import kotlinx.coroutines.CoroutineScope

class EditDataUploadTask(
    private val personnelInfo: PersonnelInfo,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            RecordUploader().uploadEditData(personnelInfo)
        } catch (e: Exception) {
            logError("异常: ${Log.getStackTraceString(e)}")
        }
    }
}
