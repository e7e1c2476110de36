/*
 * Closes the given UVCCameraHandler when invoked as a suspend function. Any Exception from close
 * is caught, and its stack trace is logged through logError instead of being thrown.
 */
package com.dratalin.camera

import android.util.Log
import com.dratalin.logError
import com.serenegiant.usbcameracommon.UVCCameraHandler
import kotlinx.coroutines.CoroutineScope

class DisconnectCameraAction(private val handler: UVCCameraHandler) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            handler.close()
        } catch (e: Exception) {
            logError("异常：" + Log.getStackTraceString(e))
        }
    }
}
