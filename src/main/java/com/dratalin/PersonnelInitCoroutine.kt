/*
 * Runs FacePassManager initialization in the calling coroutine context, then switches to the main
 * dispatcher to report success or failure to the optional listener, so a null listener just
 * discards the result.
 */
package com.dratalin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 初始化 FacePassManager，并在主线程把结果回调给监听器
 */
class PersonnelInitCoroutine(
    private val listener: PersonnelService.InitListener?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val isSuccess = FacePassManager.getInstance().init()
        withContext(Dispatchers.Main) {
            if (isSuccess) {
                listener?.onInitSuccess()
            } else {
                listener?.onInitFailure()
            }
        }
    }
}
