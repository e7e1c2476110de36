/*
 * Handles a USB insertion. It takes the first storage device the helper lists at that moment and
 * keeps it in the shared reference. It then exports the file on the IO dispatcher into the logcat
 * folder that the helper returns for that device.
 */
package com.dratalin

import android.hardware.usb.UsbDevice
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LogcatExportUsbListener(val exporter: ExportLogcatToUsb, val deviceRef: AtomicReference<UsbStorageDevice?>, val usbHelper: UsbHelper, val file: File): UsbEvents.UsbEventListener {
      override fun insertUsb(device: UsbDevice?) {
         val deviceList = usbHelper.deviceList
         // Export to the first storage device that is now attached
         deviceRef.set(deviceList?.getOrNull(0))
         // An empty or null device list leaves the reference null, and nothing is exported.
         if (deviceRef.get() != null) {
            AppScope.launch(Dispatchers.IO) {
               // Reads deviceRef again inside the coroutine; the !! can throw if another writer
               // clears it after the null check.
               exporter.logcatHelper.exportFilesToUsb(file, usbHelper, exporter.logcatHelper.getOrCreateLogcatFolder(usbHelper, deviceRef.get()!!), exporter.activity)
            }
         }
      }
}
