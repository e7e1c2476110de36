/*
 * Declares sending text or ByteString messages and closing with a code, each returning a Boolean.
 */
package com.dratalin

interface WebSocket {


    fun send(text: String): Boolean


    fun send(text: ByteString): Boolean

    fun close(code: Int, reason: String?): Boolean
}
