/*
 * Uses UsbManager to find USB mass-storage devices and to open a device's root folder into
 * currentFolder. It copies files in either direction in 64 KiB chunks, reporting whole-percent
 * progress that a listener can stop. Insert and remove events go through one UsbMonitor at a time,
 * registered on the kept context. isThermometer and isIDCardReader decide only from the interface
 * classes a UsbDevice reports.
 */
package com.dratalin

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbManager
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * U 盘助手：列出插入的 U 盘，读取根目录，在 U 盘与本地之间复制文件，监听 USB 插拔
 */
class UsbHelper(context: Context = App.instance()) {
    /**
     * The application context is preferred, so the helper holds no activity; the given context is
     * used only when that is null.
     */
    private val mContext: Context = context.applicationContext ?: context
    private val mUsbManager = mContext.getSystemService(Context.USB_SERVICE) as UsbManager
    private var mUsbMonitor: UsbMonitor? = null

    /**
     * 当前目录（readDeviceRootDirectory 之后为 U 盘根目录，读取失败为 null）
     */
    var currentFolder: UsbFile? = null
        private set

    /**
     * 复制进度回调，返回 false 中断复制
     */
    interface DownloadProgressListener {
        fun downloadProgress(progress: Int): Boolean
    }

    /**
     * 插入的 U 盘（USB 大容量存储设备）
     */
    val deviceList: List<UsbStorageDevice>?
        get() = mUsbManager.deviceList.values
            .filter { BlockDevice.isMassStorage(it) }
            .map { UsbStorageDevice(mContext, it) }

    fun registerReceiver(listener: UsbEvents.UsbEventListener) {
        // An earlier monitor is unregistered first, so repeated calls never leave two receivers
        // delivering events.
        unRegisterReceiver()
        mUsbMonitor = UsbMonitor(listener).also { it.register(mContext) }
    }

    fun unRegisterReceiver() {
        mUsbMonitor?.unregister(mContext)
        mUsbMonitor = null
    }

    /**
     * 读取 U 盘根目录到 currentFolder
     */
    fun readDeviceRootDirectory(device: UsbStorageDevice) {
        // Any failure while opening the device is logged and leaves currentFolder null instead of
        // throwing.
        currentFolder = try {
            device.readRootDirectory()
        } catch (e: Exception) {
            logInfo("读取U盘失败：${e.message}")
            null
        }
    }

    /**
     * 第一个 U 盘根目录下的文件，没有 U 盘或读取失败为 null
     */
    fun readFirstDeviceFiles(): ArrayList<UsbFile>? {
        // Only the first device in UsbManager's list is read; with no device it returns null and
        // leaves currentFolder unchanged.
        val device = deviceList?.getOrNull(0) ?: return null
        readDeviceRootDirectory(device)
        return currentFolder?.listFiles()?.let { ArrayList(it.asList()) }
    }

    /**
     * 复制 U 盘文件到本地 path
     */
    fun saveUSbFileToLocal(file: UsbFile, path: String, listener: DownloadProgressListener?): Boolean {
        // Missing parent directories are created first. Stream errors reach the caller, and the
        // use blocks close both streams on every path.
        File(path).parentFile?.mkdirs()
        UsbFileInputStream(file).use { input ->
            FileOutputStream(path).use { output ->
                return copy(input, output, file.length, listener)
            }
        }
    }

    /**
     * 复制本地文件到 U 盘 folder 下，名为 name；replace 为 true 时先删除同名文件
     */
    fun saveSDFileToUsb(
        file: File,
        name: String,
        folder: UsbFile,
        replace: Boolean,
        listener: DownloadProgressListener?
    ): Boolean {
        var target = folder.search(name)
        if (target != null && replace) {
            target.delete()
            target = null
        }
        // With replace false, an existing file of that name is written into as found; otherwise a
        // new file is created.
        if (target == null) target = folder.createFile(name)
        FileInputStream(file).use { input ->
            UsbFileOutputStream(target!!).use { output ->
                return copy(input, output, file.length(), listener)
            }
        }
    }

    private fun copy(
        input: java.io.InputStream,
        output: java.io.OutputStream,
        total: Long,
        listener: DownloadProgressListener?
    ): Boolean {
        val buffer = ByteArray(64 * 1024)
        var copied = 0L
        while (true) {
            val n = input.read(buffer)
            // A read returning 0 or -1 ends the copy.
            if (n <= 0) break
            output.write(buffer, 0, n)
            copied += n
            // Progress is the whole percent copied; for example, 65,536 of 204,800 bytes gives 32.
            // The chunk that reaches total skips this call, and so does a total of 0, which avoids
            // dividing by zero. A listener returning false stops the copy with false.
            if (copied < total && listener?.downloadProgress((copied * 100 / total).toInt()) == false) return false
        }
        output.flush()
        // The closing report of 100 decides the result; with no listener the copy returns true.
        return listener?.downloadProgress(100) ?: true
    }

    /**
     * 是否为 USB 串口测温仪（CDC 或厂商自定义的串口转换芯片）
     */
    fun isThermometer(device: android.hardware.usb.UsbDevice?): Boolean =
        device != null && (0 until device.interfaceCount).any {
            device.getInterface(it).interfaceClass in intArrayOf(
                UsbConstants.USB_CLASS_COMM, UsbConstants.USB_CLASS_CDC_DATA, UsbConstants.USB_CLASS_VENDOR_SPEC
            )
        }

    /**
     * 是否为 OTG 身份证阅读器（HID 设备）
     */
    fun isIDCardReader(device: android.hardware.usb.UsbDevice?): Boolean =
        device != null && (0 until device.interfaceCount).any {
            device.getInterface(it).interfaceClass == UsbConstants.USB_CLASS_HID
        }
}
