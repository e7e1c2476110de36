package com.dratalin

import android.app.Activity
import kotlinx.coroutines.CoroutineScope

class UsbFileNameStatusCoroutine(val activity: Activity, val usbFileName: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The file name fills the format argument of R.string.ju; nothing happens without
        // descTextView.
        UDiskUpdater.descTextView?.text =
            activity.getString(R.string.ju, usbFileName)
    }
}
