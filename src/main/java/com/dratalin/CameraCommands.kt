/*
 * Common command set shared by the camera controller and helpers. Optional operations default to
 * no-ops, while releaseCamera and switchCamera must be implemented. The default getCaptureData
 * returns an empty string at once, without waiting. The companion repeats the default bodies as
 * static functions that take the receiver explicitly.
 */
package com.dratalin

/**
 * 相机操作：CameraController 和各相机 helper（CommonCameraHelper、UsbCameraHelper、BeautyCameraHelper）都实现它。
 * The bodies given here do nothing, for cameras that cannot do that operation.
 */
interface CameraCommands {

    /**
     * 请求抓拍下一帧
     */
    fun capture() {}

    /**
     * 抓拍结果的 Base64；timeout 毫秒内没有帧则返回空字符串
     */
    fun getCaptureData(timeout: Long = CAPTURE_TIMEOUT): String = ""

    /**
     * 释放相机
     */
    fun releaseCamera()

    /**
     * 在可见光与红外之间切换
     */
    fun switchCamera()

    /**
     * 重新打开红外摄像头
     */
    fun reopenIRCamera() {}

    /**
     * 重新打开可见光摄像头
     */
    fun reopenVLCamera() {}

    companion object {
        /**
         * 默认抓拍等待时间（毫秒）
         */
        const val CAPTURE_TIMEOUT = 2000L

        // The interface's own bodies, for implementers that call them as CameraCommands.xxx(this).
        fun capture(commands: CameraCommands) {}

        fun getCaptureData(commands: CameraCommands, timeout: Long): String = ""

        fun reopenIRCamera(commands: CameraCommands) {}
    }
}
