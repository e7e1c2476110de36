package com.dratalin

import android.hardware.usb.UsbDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImportFileHelper {
    fun importFileFromUsb(usbPath: String, localPath: String) {
        AppScope.launch(Dispatchers.IO) {
            try {
                var usbFiles = usbHelper.readFirstDeviceFiles()
                // Retry once after reopening the USB device
                if (usbFiles == null) {
                    reopenUsb()
                    usbFiles = usbHelper.readFirstDeviceFiles()
                }
                usbFiles?.also {
                    readUsbFile(it, usbPath, localPath)
                    // Returning here skips the error dialog and the insertion listener once files
                    // were read.
                    return@launch
                }
                // The dialog is a UI call, so it switches to the main thread.
                withContext(Dispatchers.Main) { waitStateDialog.showErrorState(activity.getString(R.string.fj)) }
                // If no device is readable now, a listener waits for an insertion and imports from
                // that device instead of failing outright.
                usbHelper.registerReceiver(object : UsbMonitor.Listener {
                    override fun insertUsb(device: UsbDevice) {
                        usbFiles = usbHelper.readFirstDeviceFiles()
                        if (usbFiles != null)
                            // The insert callback is not a coroutine, so the import is relaunched
                            // on the IO dispatcher.
                            AppScope.launch(Dispatchers.IO) { usbFiles?.let { readUsbFile(it, usbPath, localPath) } }
                    }
                })
            } catch (e: Exception) {
                handleException(e)
            }
        }
    }
}
