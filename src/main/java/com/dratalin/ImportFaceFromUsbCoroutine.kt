/*
 * Reads the first USB device's file list and passes it to importHelper.readUsbFile, retrying once
 * after reopenUsb if the read returns null. If both reads fail, it shows an error on the main
 * thread and registers an insert listener that rereads the files and imports them on the IO
 * dispatcher.
 */
package com.dratalin

import android.hardware.usb.UsbDevice
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// 从 U 盘导入人脸：读取失败时重新打开 U 盘再读一次，仍失败则提示错误并等待 U 盘插入后再导入
class ImportFaceFromUsbCoroutine(
    private val importHelper: ImportFaceHelper
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // 读取 U 盘文件列表，失败时重新打开 U 盘后再读取一次
            val usbFiles = AtomicReference(importHelper.mUsbHelper.readFirstDeviceFiles())
            // A null list is the only failure signal checked here.
            if (usbFiles.get() == null) {
                reopenUsb()
                usbFiles.set(importHelper.mUsbHelper.readFirstDeviceFiles())
            }

            // 开始导入人脸
            if (usbFiles.get() != null) {
                importHelper.readUsbFile(usbFiles.get()!!)
                return
            }

            // 如果读取失败，切换到主线程显示错误状态
            withContext(Dispatchers.Main) {
                importHelper.waitDialog.showErrorState(importHelper.activity.getString(R.string.fj))
            }

            // 等待 U 盘插入后重新读取并导入
            importHelper.mUsbHelper.registerReceiver(object : UsbEvents.UsbEventListener {
                // Each insert event rereads the files; a null read imports nothing for that event.
                override fun insertUsb(device: UsbDevice) {
                    usbFiles.set(importHelper.mUsbHelper.readFirstDeviceFiles())
                    if (usbFiles.get() != null) {
                        // GlobalScope is not tied to the scope passed to invoke, so cancelling
                        // that scope does not stop this import.
                        GlobalScope.launch(Dispatchers.IO) {
                            importHelper.readUsbFile(usbFiles.get()!!)
                        }
                    }
                }
            })
        } catch (e: Exception) {
            // Exceptions thrown later inside the listener or the launched import are not caught
            // here.
            importHelper.handleException(e)
        }
    }
}
