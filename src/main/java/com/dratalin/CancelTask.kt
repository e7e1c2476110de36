/*
 * CancelTask's run cancels the WebSocket connection once and returns -1 instead of a ping interval
 * like PingTask's.
 */
package com.dratalin

class CancelTask(
    taskName: String,
    cancelable: Boolean,
    name: String,
    daemon: Boolean,
    private val connection: WebSocketConnection,
    listener: WebSocketListener,
    payload: ByteString,
    nameRef: ObjectRef<*>,
    counter: IntRef,
    reasonRef: ObjectRef<*>,
    messageRef: ObjectRef<*>
) : Task(name, daemon) {
    override fun runOnce(): Long {
        connection.cancel()
        return -1L
    }
}
