/*
 * Declares a closable, flushable sink that takes bytes from a DataChunk and exposes a Timeout.
 */
package com.dratalin

import java.io.Closeable
import java.io.Flushable

abstract interface ByteSink : Closeable, Flushable {
    fun write(source: DataChunk, byteCount: Long)

    override fun flush()

    fun timeout(): Timeout

    override fun close()
}
