/*
 * Waits for a USB device to be attached and then starts the face export to the first storage
 * device found. The chosen device is stored in the deviceRef supplied by the creator.
 */
package com.dratalin

import android.hardware.usb.UsbDevice
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FaceExportUsbListener(private val exportFace: ExportFaceContinuation,
                        private val deviceRef: AtomicReference<UsbStorageDevice?>) : UsbMonitor.Listener {
    override fun insertUsb(device: UsbDevice) {
        // Pick the first storage device once one is attached and start the export with it
        val deviceList = exportFace.exportDataHelper.usbHelper.deviceList
        // getOrNull(0) stores null for a null or empty list, replacing any previously held device.
        deviceRef.set(deviceList?.getOrNull(0))
        // Nothing is launched when no storage device is listed.
        if (deviceRef.get() != null) {
            // The export runs on the IO dispatcher rather than the listener's callback thread.
            AppScope.launch(Dispatchers.IO) {
                exportFace.exportDataHelper.exportReady(deviceRef.get()!!, exportFace.target)
            }
        }
    }
}
