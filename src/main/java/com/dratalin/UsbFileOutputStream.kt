/*
 * Adapts a UsbFile to java.io.OutputStream by keeping its own byte offset and passing it to
 * file.write with each buffer. The offset starts at 0, which overwrites, or at the file's length,
 * which appends. close stores the offset as the new length, so a 100-byte file overwritten with 10
 * bytes ends up 10 bytes long.
 */
package com.dratalin

import java.io.IOException
import java.io.OutputStream
import java.nio.ByteBuffer

class UsbFileOutputStream @JvmOverloads constructor(
    val file: UsbFile, append: Boolean = false
) : OutputStream() {

    private var position: Long = 0

    init {
        if (file.isDirectory) {
            throw UnsupportedOperationException("UsbFileOutputStream cannot be created on directory!")
        }
        if (append) {
            position = file.length
        }
    }

    @Throws(IOException::class)
    override fun close() {
        file.length = position
        file.close()
    }

    @Throws(IOException::class)
    override fun flush() {
        file.flush()
    }

    @Throws(IOException::class)
    override fun write(b: Int) {
        val buffer = ByteBuffer.wrap(byteArrayOf(b.toByte()))
        file.write(position, buffer)
        position++
    }

    @Throws(IOException::class)
    override fun write(b: ByteArray) {
        val buffer = ByteBuffer.wrap(b)
        file.write(position, buffer)
        position += b.size.toLong()
    }

    @Throws(IOException::class)
    override fun write(b: ByteArray, off: Int, len: Int) {
        val buffer = ByteBuffer.wrap(b)
        // Narrows the wrapped array to the requested range, so off 2 and len 3 write indices 2
        // through 4.
        buffer.position(off)
        buffer.limit(off + len)
        file.write(position, buffer)
        position += len.toLong()
    }
}
