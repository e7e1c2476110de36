/*
 * Holds an 11-byte FAT 8.3 short name: 8 name bytes and 3 extension bytes, padded with spaces. It
 * can be built from a name and an extension, read from or written to a buffer, shown as
 * "NAME.EXT", and checksummed the way long-name entries refer to their short entry.
 */
package com.dratalin

import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.util.Arrays
import kotlin.experimental.and
import kotlin.math.min

class ShortName {
    private var buffer: ByteBuffer

    constructor(buffer: ByteBuffer) {
        this.buffer = buffer
    }

    constructor(name: String, extension: String) {
        // The name is cut to 8 bytes, while the extension is copied in full from offset 8, so it
        // must be at most 3 ASCII characters.
        val shortNameBuffer = ByteArray(11)
        Arrays.fill(shortNameBuffer, 0x20.toByte())
        System.arraycopy(
            name.toByteArray(Charset.forName("ASCII")),
            0,
            shortNameBuffer,
            0,
            min(name.length, 8)
        )
        System.arraycopy(
            extension.toByteArray(Charset.forName("ASCII")),
            0,
            shortNameBuffer,
            8,
            extension.length
        )
        // A first byte of 0xE5 marks a deleted FAT entry, so it is stored as 0x05 and turned back
        // into 0xE5 by getString.
        if (shortNameBuffer[0] == 0xE5.toByte()) {
            shortNameBuffer[0] = 0x05
        }
        buffer = ByteBuffer.wrap(shortNameBuffer)
    }

    companion object Parser {
        fun parse(buffer: ByteBuffer): ShortName {
            val shortNameBuffer = ByteArray(11)
            // Reads 11 bytes from the buffer's current position and advances it.
            buffer[shortNameBuffer]
            return ShortName(ByteBuffer.wrap(shortNameBuffer))
        }
    }

    fun calculateCheckSum(): Byte {
        var csum = 0
        for (i in 0..10) {
            // Rotates the sum right by one bit and then adds the next byte. For example, 'A'
            // (0x41) gives 0x41, and a following space gives 0x80 + 0x20 + 0x20 = 0xC0.
            csum = (if (csum and 0x01 == 0x01) 0x80 else 0x00) + ((csum and 0xFF) shr 1) + buffer[i]
        }
        return (csum and 0xFF).toByte()
    }

    override fun equals(other: Any?): Boolean {
        if (other !is ShortName) {
            return false
        }
        // Equal when the stored bytes match.
        return Arrays.equals(buffer.array(), other.buffer.array())
    }

    fun getString(): String {
        val nameChars = CharArray(8)
        val extChars = CharArray(3)
        for (i in 0..7) {
            nameChars[i] = (0xFF.toByte() and buffer[i]).toChar()
        }
        if (buffer[0] == 0x05.toByte()) {
            nameChars[0] = 0xE5.toChar()
        }
        for (i in 0..2) {
            extChars[i] = (buffer[i + 8] and 0xFF.toByte()).toChar()
        }
        // Padding is trimmed, and an empty extension drops the dot, so "README" plus three spaces
        // becomes "README".
        val nameStr = String(nameChars).trim { it <= ' ' }
        val extStr = String(extChars).trim { it <= ' ' }
        return if (extStr.isEmpty()) nameStr else "$nameStr.$extStr"
    }

    override fun hashCode(): Int {
        // Built from the rendered string, so equal bytes always give equal hashes.
        return getString().hashCode()
    }

    fun serialize(buffer: ByteBuffer) {
        // Writes the 11 bytes at the target buffer's current position.
        buffer.put(this.buffer.array(), 0, 11)
    }

    override fun toString(): String {
        return getString()
    }
}
