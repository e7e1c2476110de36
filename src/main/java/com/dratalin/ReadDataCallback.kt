/*
 * A single callback, given the read range of the buffer as offset and length.
 */
package com.dratalin

/**
 * Receives what SerialPort read; returns how many bytes at the start of the buffer to keep for the
 * next read.
 */
interface ReadDataCallback {

    fun onReadData(buffer: ByteArray, offset: Int, len: Int): Int
}
