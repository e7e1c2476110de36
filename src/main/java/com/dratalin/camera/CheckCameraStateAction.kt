/*
 * Calls reopenUsb when invoked and does not use the given coroutine scope.
 */
package com.dratalin.camera

import com.dratalin.reopenUsb
import kotlinx.coroutines.CoroutineScope

class CheckCameraStateAction : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        reopenUsb()
    }
}
