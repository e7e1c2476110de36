/*
 * Builds a coroutine block that reads the first USB device's files, reopening USB once if that
 * fails, and passes them with the activity and message to UDiskUpdater.readUsbFile. If the files
 * still can't be read, it shows a notice and registers an insert listener instead.
 */
package com.dratalin

import android.app.Activity
import android.hardware.usb.UsbDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun UsbUpdateCoroutine(
    activity: Activity,
    msg: Int
): suspend CoroutineScope.() -> Unit = {
    var allFiles = UDiskUpdater.usbHelper?.readFirstDeviceFiles()

    if (allFiles == null) {
        reopenUsb()
        allFiles = UDiskUpdater.usbHelper?.readFirstDeviceFiles()
    }

    if (allFiles != null) {
        UDiskUpdater.readUsbFile(activity, allFiles!!, msg)
    } else {
        // The text view is set on the main dispatcher, since the block may run on another thread.
        withContext(Dispatchers.Main) {
            UDiskUpdater.descTextView?.setText(R.string.fj)
        }
        // No readable drive yet: retry once a USB device is inserted
        UDiskUpdater.usbHelper?.registerReceiver(object : UsbMonitor.Listener {
            override fun insertUsb(device: UsbDevice) {

                allFiles = UDiskUpdater.usbHelper?.readFirstDeviceFiles()

                if (allFiles != null) {
                    // The insert callback is not suspending, so reading continues in a new IO
                    // coroutine.
                    GlobalScope.launch(Dispatchers.IO) {
                        UDiskUpdater.readUsbFile(activity, allFiles!!, msg)
                    }
                }
            }
        })
    }
}
