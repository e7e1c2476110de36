/*
 * Runs the IR camera native calls only when no USB camera is in use and DeviceUtils2 reports an IR
 * camera; otherwise opening and closing do nothing and getIRData returns false. Frames go into a
 * caller-owned buffer, sized by getIRDataLength from the configured IR width and height.
 */
package com.dratalin

import com.rio.IR.IRCamera

fun closeIRCamera() {
    if (!isUsbCamera() && DeviceUtils2.isExistIRCamera()) {
        IRCamera.IRCamClose()
    }
}

fun getIRData(abyBuf: ByteArray?, newImgNum: Int = 0, width: Int = CameraConfig.getInstance().irWidth, height: Int = CameraConfig.getInstance().irHeight): Boolean {
    if (abyBuf == null) {
        return false
    }
    if (!isUsbCamera() && DeviceUtils2.isExistIRCamera()) {
        // Reads a first frame; a negative result is logged and ends the call with false.
        var res = IRCamera.IRCamGetFrame(abyBuf, width, height)
        if (res < 0) {
            Logger.logError("Failed to get IR frame.....")
            return false
        }
        // Reads newImgNum further frames into the same buffer.
        if (newImgNum > 0) {
            for (i in 0..<newImgNum) {
                res = IRCamera.IRCamGetFrame(abyBuf, width, height)
                if (res < 0) {
                    return false
                }
            }
        }
    } else {
        return false
    }
    return true
}

/**
 * Three bytes per pixel, e.g. 640 by 480 gives 921600.
 */
fun getIRDataLength() = CameraConfig.getInstance().run { irWidth * irHeight * 3 }

fun openIRCamera(
    devIndex: Int = 1,
    width: Int = CameraConfig.getInstance().irWidth,
    height: Int = CameraConfig.getInstance().irHeight,
    mode: Int = 0,
    onOpenFailed: (() -> Unit)? = null
) {
    if (!isUsbCamera() && DeviceUtils2.isExistIRCamera()) {
        // On failure it closes and retries once; a second failure calls onOpenFailed, or reboots
        // the device when none is given.
        if (!IRCamera.IRCamOpen(devIndex, width, height, mode)) {
            IRCamera.IRCamClose()
            if (!IRCamera.IRCamOpen(devIndex, width, height, mode)) {
                Logger.logError("识别摄像头打开失败，请重试")
                if (onOpenFailed == null) {
                    DeviceUtils.reboot()
                } else {
                    onOpenFailed.invoke()
                }
            }
        }
    }
}
