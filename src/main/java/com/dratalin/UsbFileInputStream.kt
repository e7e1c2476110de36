/*
 * An InputStream over a UsbFile that keeps its own read position and does no buffering. Each read
 * checks the remaining length from getLength and clamps the request to it. It then asks file.read
 * to fill a ByteBuffer at the current position and advances by the clamped count. Directories are
 * rejected at construction, and closing the stream closes the file.
 */
package com.dratalin

import java.io.IOException
import java.io.InputStream
import java.nio.Buffer
import java.nio.ByteBuffer
import kotlin.math.min

class UsbFileInputStream(val file: UsbFile) : InputStream(){

    companion object {
        private val TAG: String = UsbFileInputStream::class.java.simpleName
    }

    /**
     * Byte offset of the next read. Only reads and skip advance it.
     */
    private var position: Long = 0

    init {
        if (file.isDirectory)
            // Fails fast, so no stream ever wraps a directory.
            throw UnsupportedOperationException("UsbFileInputStream cannot be created on directory!")
    }

    @Throws(IOException::class)
    override fun close() {
        // Closing closes the UsbFile itself, so the stream and the file share one lifetime.
        file.close()
    }

    @Throws(IOException::class)
    override fun read(): Int {
        if (position >= file.getLength()) {
            return -1
        }

        // The buffer holds 512 bytes, but the limit of 1 lets file.read fill only the first byte.
        val oneByteBuffer = ByteBuffer.allocate(512)
        (oneByteBuffer as Buffer).limit(1)

        file.read(position, oneByteBuffer)

        position++
        (oneByteBuffer as Buffer).flip()
        // Unsigned value, so a 0xFF byte is not taken for end of stream
        return oneByteBuffer.get().toInt() and 0xFF
    }

    override fun skip(byteCount: Long): Long {
        // Skipping clamps to the bytes left. With length 100 and position 90, skip(50) returns 10
        // and leaves the position at 100.
        val skipped = min(byteCount, file.getLength() - position)
        position += skipped

        return skipped
    }

    override fun available(): Int {
        // No bytes are buffered locally.
        return 0
    }

    @Throws(IOException::class)
    override fun read(bytes: ByteArray): Int {
        if (position >= file.getLength()) {
            return -1
        }

        val bytesAvailable = file.getLength() - position
        // With a 64-byte array and 10 bytes left, the limit is 10 and 10 is returned. The return
        // value is the computed count, not anything reported by file.read.
        val bytesToRead = min(bytes.size.toLong(), bytesAvailable)
        val bytesBuffer = ByteBuffer.wrap(bytes)

        (bytesBuffer as Buffer).limit(bytesToRead.toInt())
        file.read(position, bytesBuffer)

        position += bytesToRead
        return bytesToRead.toInt()
    }

    @Throws(IOException::class)
    override fun read(bytes: ByteArray, offset: Int, count: Int): Int {
        if (position >= file.getLength()) {
            return -1
        }

        val bytesAvailable = file.getLength() - position
        val bytesToRead = min(count.toLong(), bytesAvailable)

        // The buffer window covers [offset, offset + bytesToRead). With offset 4, count 8 and 5
        // bytes left, indices 4 to 8 are filled and 5 is returned.
        val bytesBuffer = ByteBuffer.wrap(bytes)
        (bytesBuffer as Buffer).position(offset)
        (bytesBuffer as Buffer).limit(offset + bytesToRead.toInt())

        file.read(position, bytesBuffer)

        position += bytesToRead
        return bytesToRead.toInt()
    }
}
