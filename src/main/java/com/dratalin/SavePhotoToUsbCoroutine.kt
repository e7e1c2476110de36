/*
 * Shows a success state on the helper's dialog, with a message formatted from a string resource
 * using the USB path and label.
 */
package com.dratalin

import kotlinx.coroutines.CoroutineScope

/**
 * Implements a suspending function type, so an instance can be called with a CoroutineScope like a
 * lambda.
 */
class SavePhotoToUsbCoroutine(private val helper: ExportDataHelper,
                              private val usbPath: String?,
                              private val label: String?) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        helper.dialog.showSuccessState(
            App.instance().getString(R.string.n0, usbPath, label)
        )
    }
}
