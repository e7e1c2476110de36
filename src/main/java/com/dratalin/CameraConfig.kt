/*
 * Holds one shared description of the visible-light and infrared camera frames: a size and
 * rotation angle for each, plus a numeric camera type. All values are set in the init block when
 * the lazy instance is first read. The init block tests the device in order: USB camera, then RLK
 * serial prefix, then RLB/RLC prefix, and otherwise falls back to the old camera. Within the RLK
 * and small-camera branches the serial number picks the angles. The uppercase getters mirror the
 * lowercase vars, and the verification getters swap width and height for quarter-turn
 * visible-light angles.
 */
package com.dratalin

class CameraConfig private constructor() {
    //摄像头类型 0旧版本 1、2新版本 3usb 4、5 RLK设备
    var cameraType = 0

    /**
     * 红外
     */
    //红外分辨率（同 irWidth、irHeight）
    val IRWidth: Int
        get() = irWidth
    val IRHeight: Int
        get() = irHeight

    //红外旋转角（同 irOrientation）
    val IROrientation: Int
        get() = irOrientation

    //最终红外算法图的分辨率
    var irWidth = 0
    var irHeight = 0

    //最终红外算法图的旋转角
    var irOrientation = 0

    /**
     * 可见
     */
    //可见光分辨率（同 visibleLightWidth、visibleLightHeight）
    val VLWidth: Int
        get() = visibleLightWidth
    val VLHeight: Int
        get() = visibleLightHeight

    //可见光旋转角（同 visibleLightOrientation）
    val VLOrientation: Int
        get() = visibleLightOrientation
    val vlOrientation: Int
        get() = visibleLightOrientation

    //最终可见光算法图片的分辨率
    var visibleLightWidth = 0
    var visibleLightHeight = 0

    //最终可见光算法图片的旋转角
    var visibleLightOrientation = 0

    companion object Settings {

        @JvmStatic
        val instance: CameraConfig by lazy {
            CameraConfig()
        }

        // For the callers that write CameraConfig.getInstance(); the JVM name keeps it apart from
        // the getter of instance.
        @JvmName("sharedInstance")
        fun getInstance(): CameraConfig = instance

    }


    /**
     *  算法配置信息
     */
    init {
        if (isExistUsbCamera()) {
            cameraType = 3

            Logger.logInfo("usb 摄像头  --------- ")

            visibleLightWidth = 640
            visibleLightHeight = 480
            visibleLightOrientation = 90

            irWidth = 640
            irHeight = 480
            irOrientation = 90
        } else if (DeviceUtils2.isRLKDevice()) {
            // The test is strictly greater: serial 80000 gives type 4 with angles 90 and 0, while
            // 80001 gives type 5 with 270 and 180.
            if (AlgorithmSettings.serialNumberInt > 80000) {
                cameraType = 5
                visibleLightOrientation = 270
                irOrientation = 180
            } else {
                cameraType = 4
                visibleLightOrientation = 90
                irOrientation = 0
            }

            visibleLightWidth = 1280
            visibleLightHeight = 720

            irWidth = 512
            irHeight = 480

        } else if (DeviceUtils2.isSmallCamera()) {
            // The cutoff here is 8000, not the 80000 of the RLK branch; serial 8001 gives type 2
            // with both angles 180.
            if (AlgorithmSettings.serialNumberInt > 8000) {
                cameraType = 2
                visibleLightOrientation = 180
                irOrientation = 180
            } else {
                cameraType = 1
                visibleLightOrientation = 0
                irOrientation = 0
            }

            Logger.logInfo("摄像头新版本 --------- ")

            visibleLightWidth = 608
            visibleLightHeight = 480

            irWidth = 512
            irHeight = 480

        } else {
            cameraType = 0

            Logger.logInfo("摄像头旧版本 --------- ")

            visibleLightWidth = 1152
            visibleLightHeight = 720
            visibleLightOrientation = 90

            irWidth = 1152
            irHeight = 720
            irOrientation = 270
        }
    }

    /**
     * 展示图片展示的宽高
     */
    val verificationIRWidth: Int
        get() = if (VLOrientation % 180.0f == 90.0f) IRHeight else IRWidth


    /**
     * Both IR getters test the visible-light angle, not irOrientation: on the old camera, VL angle
     * 90 gives an IR display of 720 by 1152 even though the IR angle is 270.
     */
    val verificationIRHeight: Int
        get() = if (VLOrientation % 180.0f == 90.0f) IRWidth else IRHeight


    /**
     * 270 % 180 is 90, so the type 5 RLK camera also swaps, giving 720 by 1280; angles 0 and 180
     * keep width and height as stored.
     */
    val verificationVLWidth: Int
        get() = if (VLOrientation % 180.0f == 90.0f) VLHeight else VLWidth


    val verificationVLHeight: Int
        get() = if (VLOrientation % 180.0f == 90.0f) VLWidth else VLHeight


}
