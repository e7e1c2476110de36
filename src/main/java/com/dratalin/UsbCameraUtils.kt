/*
 * Detects an attached USB camera, power-cycles the USB port through a GPIO line, and swaps the
 * chroma byte order of a camera frame. reopenUsb broadcasts first, waits two seconds, then drives
 * the line low for two seconds and high again.
 */
package com.dratalin

import android.hardware.usb.UsbManager
import android.util.Log
import com.dratalin.LocalBroadcasts.sendLocalBroadcast
import com.serenegiant.usb.DeviceFilter
import kotlinx.coroutines.delay

fun isUsbCamera(): Boolean = isExistUsbCamera()

fun isExistUsbCamera(
    filter: DeviceFilter = DeviceFilter.getDeviceFilters(App.instance(), R.xml.a)[0]
): Boolean {
    val usbManager = App.instance().getSystemService("usb") as UsbManager
    logInfo("usb 设备: " + usbManager.deviceList)
    // A device counts only if the filter matches, the filter is not an exclude filter, and its
    // productName contains "Camera"; a null productName never counts.
    return usbManager.deviceList.values.any { filter.matches(it) && !filter.isExclude && it.productName?.contains("Camera") == true }
}

suspend fun reopenUsb() {
    val gpio = GpioManager.getInstance()
    try {
        sendLocalBroadcast(App.instance(), "action_reopen_usb")
        delay(2000)
        logInfo("重新打开 usb 端口 ----------- ")
        gpio.init(4, 91)
        gpio.setDirection(4, true)
        gpio.setValue(4, 0)
        delay(2000)
        gpio.setValue(4, 1)
        gpio.unInit(4)
    } catch (e: Exception) {
        logInfo("usb 重新打开异常：" + Log.getStackTraceString(e))
    }
}

/**
 * Luma (width*height bytes) is copied unchanged, then each following byte pair swaps, e.g. U,V at
 * frameSize,frameSize+1 become V,U; src needs at least frameSize*3/2 bytes.
 */
fun swapUsbDataToNV21(src: ByteArray?): ByteArray? {
    if (src == null) return null
    val nv21 = src.clone()
    val CONFIG: CameraConfig = CameraConfig.getInstance()
    val frameSize = CONFIG.verificationVLWidth * CONFIG.verificationVLHeight
    System.arraycopy(src, 0, nv21, 0, frameSize)
    // 交换 UV
    val lastHalf = frameSize / 2
    var i = 0
    while (i < lastHalf) {
        nv21[frameSize + i + 1] = src[frameSize + i]
        i += 2
    }
    i = 0
    while (i < lastHalf) {
        nv21[frameSize + i] = src[frameSize + i + 1]
        i += 2
    }
    return nv21
}
