/*
 * Each run of PingTask writes one WebSocket ping frame and returns the configured interval in
 * nanoseconds.
 */
package com.dratalin

class PingTask(
    taskName: String,
    name: String,
    private val pingIntervalNanos: Long,
    private val connection: WebSocketConnection,
    extra: String,
    settings: WebSocketConnection.PingSettings
) : Task(name) {
    override fun runOnce(): Long {
        connection.writePingFrame()
        // A positive interval is returned here, in contrast to CancelTask's -1.
        return pingIntervalNanos
    }
}
