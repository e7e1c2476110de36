/*
 * Copies a file from a USB stick to local storage, as a coroutine body that runs with the helper's
 * members in scope. It tries the first readable device, then reopens USB and tries once more. If
 * both tries miss, it shows an error state and leaves a listener registered that imports from the
 * next stick inserted. Exceptions raised by these steps go to the helper's handleException.
 */
package com.dratalin

import android.hardware.usb.UsbDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ImportFileHelper.importFileFromUsb 启动的导入：从第一个 U 盘读取 usbPath 保存到 localPath
 */
class ImportFileCoroutine(
    private val helper: ImportFileHelper,
    private val usbPath: String,
    private val localPath: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = with(helper) {
            try {
                var usbFiles = mUsbHelper.readFirstDeviceFiles()
                // Retry once after reopening the USB device
                if (usbFiles == null) {
                    reopenUsb()
                    usbFiles = mUsbHelper.readFirstDeviceFiles()
                }
                usbFiles?.also {
                    readUsbFile(it, usbPath, localPath)
                    // Returning here skips the error dialog and the insertion listener once files
                    // were read.
                    return@with
                }
                // The dialog is a UI call, so it switches to the main thread.
                withContext(Dispatchers.Main) { mWaitStateDialog.showErrorState(activity.getString(R.string.fj)) }
                // If no device is readable now, a listener waits for an insertion and imports from
                // that device instead of failing outright.
                mUsbHelper.registerReceiver(object : UsbMonitor.Listener {
                    // Each insertion reads the first device again into the same usbFiles variable,
                    // which is captured from the outer call.
                    override fun insertUsb(device: UsbDevice) {
                        usbFiles = mUsbHelper.readFirstDeviceFiles()
                        if (usbFiles != null)
                            // The insert callback is not a coroutine, so the import is relaunched
                            // on the IO dispatcher.
                            AppScope.launch(Dispatchers.IO) { usbFiles?.let { readUsbFile(it, usbPath, localPath) } }
                    }
                })
            } catch (e: Exception) {
                // Only failures raised before the listener is registered arrive here. Code that
                // runs later in insertUsb or in the relaunched coroutine runs outside this try.
                handleException(e)
            }
    }
}
