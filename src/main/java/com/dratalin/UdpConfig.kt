package com.dratalin

/**
 * 与 PC 工具通讯的 udp 组播参数及帧标志
 */
object UdpConfig {
    /**
     * 组播地址，PC 工具向此组播发送搜索指令
     */
    const val IP = "239.0.1.88"

    /**
     * 设备接收组播的端口
     */
    const val PORT = 9600

    /**
     * 回复 PC 工具的端口
     */
    const val SEND_PORT = 9601

    /**
     * PC 工具发来的帧的首字节（与设备回复帧相同）
     */
    const val HEADER: Byte = 0x03

    /**
     * 指令帧标志，PC 的回复帧标志为 0x05
     */
    const val commandFlag: Byte = HEADER
}
