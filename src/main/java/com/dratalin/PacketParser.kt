/*
 * Reads and builds the big-endian numeric fields of the serial frame described below, and parses
 * time strings.
 */
package com.dratalin

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 帧字段解析：标志(1) 功能码(1) 数据长度(4, 高位在前) 数据 头crc 数据crc 0x0D
 */
object PacketParser {

    fun readFc(bytes: ByteArray): Byte = bytes[1]

    /**
     * Frames shorter than the six header bytes give -1.
     */
    fun readDataLength(bytes: ByteArray): Int {
        if (bytes.size < 6) return -1
        // Each byte is masked to 0..255 before shifting, so bytes 00 00 01 02 give 258 with no
        // sign extension.
        return ((bytes[2].toInt() and 0xff) shl 24) or ((bytes[3].toInt() and 0xff) shl 16) or
            ((bytes[4].toInt() and 0xff) shl 8) or (bytes[5].toInt() and 0xff)
    }

    fun intToByteArray(value: Int): ByteArray? =
        byteArrayOf((value shr 24).toByte(), (value shr 16).toByte(), (value shr 8).toByte(), value.toByte())

    /**
     * Only the first two bytes are read, and the result is a signed Short, so 0x80 0x00 becomes
     * -32768.
     */
    fun byteArrayToShort(bytes: ByteArray): Short =
        (((bytes[0].toInt() and 0xff) shl 8) or (bytes[1].toInt() and 0xff)).toShort()

    @Throws(ParseException::class)
    fun stringToDate(time: String): Date =
        SimpleDateFormat("yyyy-M-d H:m:s", Locale.getDefault()).parse(time)
            ?: throw ParseException(time, 0)
}
