/*
 * Wraps showing the logcat wait-state dialog as a suspend block that a coroutine launcher can run.
 */
package com.dratalin

import kotlinx.coroutines.CoroutineScope

class ExportLogcatCoroutine(val exporter: ExportLogcatToUsb,val usbHelper: UsbHelper): suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
           // The scope argument is unused; the dialog is hosted by the exporter's activity.
           exporter.logcatHelper.showWaitStateDialog(usbHelper, exporter.activity)
        }
}
