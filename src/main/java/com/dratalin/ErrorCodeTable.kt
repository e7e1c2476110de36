/*
 * Maps error code bytes to messages. A key is the byte's signed decimal text, so 0x41 is stored as
 * "65" and lookups must use Byte.toString(), not hex.
 */
package com.dratalin

/**
 * tcp 错误码说明，键为错误码字节的 toString()（见 DeviceConfig 的 TCP_XXX）
 */
object ErrorCodeTable {

    val errorMessages: Map<String, String> = mapOf(
        0x41.toByte().toString() to "功能码有误",
        0x42.toByte().toString() to "数据有误或消息过长",
        0x43.toByte().toString() to "数据库错误",
        0x44.toByte().toString() to "crc校验有误",
        0x45.toByte().toString() to "内存已满",
        0x46.toByte().toString() to "当前类型保护区内存已满",
        0x58.toByte().toString() to "数据过多",
        0x5A.toByte().toString() to "未支持或其他错误"
    )
}
