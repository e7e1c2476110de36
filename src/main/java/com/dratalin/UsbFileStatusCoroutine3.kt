package com.dratalin

import kotlinx.coroutines.CoroutineScope

class UsbFileStatusCoroutine3 : suspend (CoroutineScope) -> Unit? {
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        // Null when descTextView is unset, since the call is skipped.
        return UDiskUpdater.descTextView?.setText(R.string.jy)
    }
}
