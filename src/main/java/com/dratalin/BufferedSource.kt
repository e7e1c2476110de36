package com.dratalin

import java.io.EOFException
import java.io.InputStream
import java.nio.channels.ReadableByteChannel
import java.nio.charset.Charset

/**
 * A source that keeps a buffer internally so that a caller can read data ahead of what's actually
 * been consumed by the application.
 */
interface BufferedSource : Source, ReadableByteChannel {
    /** Returns this source's internal buffer. */
    val buffer: Buffer

    /**
     * Returns true when no more bytes can be read: the buffer is empty and the underlying source
     * has none left.
     */
    fun exhausted(): Boolean

    /** Removes all bytes from this source and writes them to `sink`. */
    fun readAll(sink: Sink): Long

    /**
     * Returns the number of bytes copied into sink, which may be fewer than its length.
     */
    fun read(sink: ByteArray): Int

    @Throws(EOFException::class)
    fun readByte(): Byte

    /**
     * Reads every remaining byte, so the returned array grows with the whole remaining input.
     */
    fun readByteArray(): ByteArray

    /**
     * Throws if fewer than byteCount bytes remain.
     */
    @Throws(EOFException::class)
    fun readByteArray(byteCount: Long): ByteArray

    fun readByteString(): ByteString

    @Throws(EOFException::class)
    fun readByteString(byteCount: Long): ByteString

    @Throws(EOFException::class)
    fun readFully(sink: Buffer, byteCount: Long)

    @Throws(EOFException::class)
    fun readFully(sink: ByteArray)

    /**
     * Decodes all remaining bytes with charset.
     */
    fun readString(charset: Charset): String

    @Throws(EOFException::class)
    fun readUtf8LineStrict(): String

    /** @param limit Maximum number of bytes to be consumed. */
    @Throws(EOFException::class)
    fun readUtf8LineStrict(limit: Long): String?

    /** Reads a short integer from this source and returns it. */
    @Throws(EOFException::class)
    fun readShort(): Short

    /** Reads an integer from this source and returns it. */
    @Throws(EOFException::class)
    fun readInt(): Int

    /** Reads a long integer from this source and returns it. */
    @Throws(EOFException::class)
    fun readLong(): Long

    /** Reads a decimal long integer from this source. */
    @Throws(EOFException::class)
    fun readDecimalLong(): Long

    /** Reads a hexadecimal long integer from this source and returns it. */
    @Throws(EOFException::class)
    fun readHexadecimalUnsignedLong(): Long

    /**
     * Returns true once the buffer holds at least byteCount bytes, or false if the source ends
     * first.
     */
    fun request(byteCount: Long): Boolean

    /**
     * Like request, but throws instead of returning false.
     */
    @Throws(EOFException::class)
    fun require(byteCount: Long)

    /**
     * Returns the index of the matching option and consumes its bytes.
     */
    fun select(options: Options): Int

    /** Discards the next `byteCount` bytes from the source. */
    fun skip(byteCount: Long)

    /** Reads the next line of text from this source. */
    @Throws(EOFException::class)
    fun readUtf8Line(): String?

    fun peek(): BufferedSource
    /**
     * Reads through the stream consume bytes from this source.
     */
    fun inputStream(): InputStream
}
