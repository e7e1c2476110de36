package com.dratalin

/**
 *@describe 获取设备信息
 */
object DeviceUtils2 {

    /**
     * 是否是 RLK 设备
     */
    @JvmStatic
    fun isRLKDevice(): Boolean = DeviceUtils.serialNumber.startsWith("RLK", true)

    /**
     * 是否是 RLB 设备
     */
    @JvmStatic
    fun isRLBDevice(): Boolean = DeviceUtils.serialNumber.startsWith("RLB", true)

    /**
     * 是否是 RLC 设备
     */
    @JvmStatic
    fun isRLCDevice(): Boolean = DeviceUtils.serialNumber.startsWith("RLC", true)

    /**
     * 是否是 小摄像头 设备
     * "RLB", "RLC"
     */
    @JvmStatic
    fun isSmallCamera(): Boolean = isRLBDevice() || isRLCDevice()

    /**
     * 是否存在红外摄像头
     * 注意：序列号为数字类型
     */
    @JvmStatic
    fun isExistIRCamera(): Boolean {
        // Devices other than RLK are always treated as having an IR camera.
        if (!isRLKDevice())
            return true
        val serialNumber = AlgorithmSettings.serialNumberInt
        // RLK: true above 30000 or within 9500..9999 inclusive; 9600 is true, 10000 and 30000 are
        // false.
        return if (serialNumber > 30000) {
            true
        } else {
            serialNumber in 9500..9999
        }
    }

}
