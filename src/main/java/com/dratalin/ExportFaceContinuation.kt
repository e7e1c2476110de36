/*
 * Exports person data to a USB storage device as a suspend step that runs in a coroutine scope. It
 * installs a fresh UsbHelper, takes the first listed device, retries once after reopenUsb, and
 * passes that device and the target to exportReady. If there is still no device, it shows an error
 * on the main thread and registers a listener that shares the device reference, so the export can
 * wait for a device to be attached.
 */
package com.dratalin

import android.content.Context
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 导出人员信息至USB存储设备
 */
class ExportFaceContinuation(
    val exportDataHelper: ExportDataHelper,
    val context: Context,
    val target: ExportDataHelper.ExportInfo
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        exportDataHelper.usbHelper = UsbHelper(App.instance())
        try {
            val firstDevice = AtomicReference<UsbStorageDevice?>()
            // getOrNull(0) gives null for an empty list, and a null deviceList also leads to null.
            firstDevice.set(exportDataHelper.usbHelper.deviceList?.getOrNull(0))
            if (firstDevice.get() == null) {
                // No device found yet: reopen the USB connection and look again once
                reopenUsb()
                firstDevice.set(exportDataHelper.usbHelper.deviceList?.getOrNull(0))
            }
            if (firstDevice.get() != null) {
                exportDataHelper.exportReady(firstDevice.get()!!, target)
                return
            }
            withContext(Dispatchers.Main, ShowFaceExportErrorCoroutine(this))
            // Wait for a device to be attached
            exportDataHelper.usbHelper.registerReceiver(FaceExportUsbListener(this, firstDevice))
        } catch (e: Exception) {
            exportDataHelper.handleException(e)
        }
    }
}
