/*
 * Exports the logcat directory to the first USB storage device found, as a suspend function that
 * takes a coroutine scope. It flushes the helper's buffer, runs ExportLogcatCoroutine on the main
 * thread, then looks for a device up to twice. If none appears, it shows an error coroutine and
 * registers a listener that shares the device holder and the directory.
 */
package com.dratalin

import android.app.Activity
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExportLogcatToUsb(val logcatHelper: LogcatHelper, val activity: Activity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val logcatFile = File(logcatHelper.logcatDirectory)
            // A missing directory ends the export after a main-thread ToastCoroutine, before any
            // USB work.
            if (!logcatFile.exists()) {
                withContext(Dispatchers.Main, ToastCoroutine())
                return
            }
            logcatHelper.flushBuffer()

            val usbHelper = UsbHelper(App.instance())
            withContext(Dispatchers.Main, ExportLogcatCoroutine(this, usbHelper))
            // An AtomicReference is used so the listener registered below gets the same device
            // holder as this method.
            val dev = AtomicReference<UsbStorageDevice?>()
            var deviceList = usbHelper.deviceList
            // getOrNull(0) yields null for both a null list and an empty one, so either case leads
            // to the retry.
            dev.set(deviceList?.getOrNull(0))
            if (dev.get() == null) {
                // No device found yet: reopen the USB connection and look once more
                reopenUsb()
                deviceList = usbHelper.deviceList
                dev.set(deviceList?.getOrNull(0))
            }

            if (dev.get() != null) {
                val device = dev.get()!!
                val usbFolder = logcatHelper.getOrCreateLogcatFolder(usbHelper, device)
                logcatHelper.exportFilesToUsb(logcatFile, usbHelper, usbFolder, activity)
            } else {
                withContext(Dispatchers.Main, ShowLogcatExportErrorCoroutine(this))
                usbHelper.registerReceiver(
                    LogcatExportUsbListener(this, dev, usbHelper, logcatFile)
                )
            }
        } catch (e: Exception) {
            // Any Exception from the lookup, folder creation or copy goes to the helper together
            // with the activity instead of leaving the coroutine.
            logcatHelper.handleException(activity, e)
        }
    }
}
