/*
 * Computes a bitwise, most-significant-bit-first CRC over the array, giving 0..255; an empty array
 * gives 0.
 */
package com.dratalin

/**
 * 帧校验：CRC-8（多项式 0x07，初值 0）
 */
object CrcUtil {

    fun caluCRC(bytes: ByteArray): Int {
        var crc = 0
        for (b in bytes) {
            crc = crc xor (b.toInt() and 0xff)
            repeat(8) {
                crc = if (crc and 0x80 != 0) ((crc shl 1) xor 0x07) and 0xff else (crc shl 1) and 0xff
            }
        }
        return crc
    }
}
