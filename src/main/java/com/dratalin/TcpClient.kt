/*
 * Runs a TCP server that serves one PC at a time. init binds the port and starts an IO coroutine
 * loop; the loop accepts a connection, reads frames until the stream fails or ends, closes the
 * connection and waits for the next one. Each frame is checked for size, two CRC bytes and the end
 * byte before DeviceResponder handles it. Replies and error answers go back through send on the
 * same socket. stop, used by unInit and reconnection, cancels the loop and closes the server
 * socket, so accept returns, and closes the PC socket. The companion keeps one shared instance.
 */
package com.dratalin

import android.util.Log
import java.io.DataInputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * tcp 通道：PC 工具经 udp 搜索到设备后连入 [PORT]；一次服务一个 PC，
 * 收到的帧交 DeviceResponder，回复从同一连接发回
 */
class TcpClient {

    private var serverSocket: ServerSocket? = null

    /**
     * The IO loop writes this field and isPcConnected reads it from other threads, which is why it
     * is volatile.
     */
    @Volatile
    private var pcSocket: Socket? = null

    private var loopJob: Job? = null

    private var reconnectJob: Job? = null

    fun init(): Boolean {
        return try {
            serverSocket = ServerSocket().apply {
                // This is set before bind, where the option takes effect, so the port can be bound
                // again soon after stop has closed the previous server socket.
                reuseAddress = true
                bind(InetSocketAddress(PORT))
            }
            startLoop()
            logInfo("tcp init success")
            true
        } catch (e: Exception) {
            logError("tcp init 异常：${Log.getStackTraceString(e)}")
            false
        }
    }

    private fun startLoop() {
        // Any earlier loop is cancelled first; its blocked accept ends only when its own server
        // socket is closed.
        loopJob?.cancel()
        val server = serverSocket ?: return
        loopJob = AppScope.launch(Dispatchers.IO) {
            // isActive is checked only between connections, so a cancel during readFrames takes
            // effect once that connection ends.
            while (isActive) {
                // Closing the server socket (unInit) ends accept and the loop
                val socket = try {
                    server.accept()
                } catch (e: IOException) {
                    break
                }
                pcSocket = socket
                logInfo("tcp PC 已连接：${socket.inetAddress}")
                try {
                    readFrames(socket)
                } catch (e: IOException) {
                    logError("tcp 连接断开：${e.message}")
                } finally {
                    // This runs whether readFrames returned or threw, so each new accept starts
                    // with the previous PC socket closed.
                    closePcSocket()
                }
            }
            logError("tcp loop 退出 ------------- ")
        }
    }

    private fun readFrames(socket: Socket) {
        val input = DataInputStream(socket.getInputStream().buffered())
        val codec = ProtocolCodec()
        // Error answer to the PC: a packed message carrying the frame's function code and the two
        // data bytes ackCode and errorCode.
        val fail = { fc: Byte, errorCode: Byte -> send(socket, codec.packMessage(fc, byteArrayOf(codec.ackCode, errorCode))) }
        while (true) {
            // Frame layout: 6 header bytes, dataLen data bytes, then a header CRC byte, a data CRC
            // byte and END_BYTE. For example, dataLen 4 gives a 13-byte frame, with the CRC bytes
            // at indexes 10 and 11 and the end byte at 12.
            val head = ByteArray(6)
            // readFully throws EOFException, an IOException, when the PC closes the stream; the
            // loop's catch then ends the connection.
            input.readFully(head)
            val fc = PacketParser.readFc(head)
            val dataLen = PacketParser.readDataLength(head)
            if (dataLen < 0 || dataLen > MAX_DATA_LENGTH) {
                // The rest of the stream cannot be framed any more, so the link is dropped
                fail(fc, DeviceConfig.TCP_DETA_OR_MSG_ERROR_CODE)
                return
            }
            val frame = ByteArray(head.size + dataLen + 3)
            System.arraycopy(head, 0, frame, 0, head.size)
            input.readFully(frame, head.size, dataLen + 3)
            val sender: (ByteArray) -> Unit = { send(socket, it) }
            val data = frame.copyOfRange(head.size, head.size + dataLen)
            // An empty data part uses 0 as its CRC. Each CRC is compared through toByte, so only
            // its low byte counts.
            val dataCrc = if (dataLen == 0) 0 else CrcUtil.caluCRC(data)
            val crcValid = frame[head.size + dataLen] == CrcUtil.caluCRC(head).toByte() &&
                frame[head.size + dataLen + 1] == dataCrc.toByte()
            if (!crcValid || frame.last() != END_BYTE) {
                logError("tcp 校验失败的帧：fc $fc len $dataLen")
                fail(fc, DeviceConfig.TCP_CRC_CODE_ERROR_CODE)
                // A bad frame is answered but the connection is kept. Its full length has already
                // been consumed, so the next frame starts right after it.
                continue
            }
            try {
                // The handler gets the whole frame with its function code and length, and replies
                // through sender.
                DeviceResponder.instance().handleMessage(frame, fc, dataLen, sender)
            } catch (e: Exception) {
                // A command whose data cannot be read (bad JSON, too short) gets the data error
                logError("tcp 指令处理异常：${Log.getStackTraceString(e)}")
                fail(fc, DeviceConfig.TCP_DETA_OR_MSG_ERROR_CODE)
            }
        }
    }

    private fun send(socket: Socket, bytes: ByteArray) {
        // Locks on the client, so writes from the read loop and from handler replies cannot
        // interleave on the stream.
        synchronized(this) {
            socket.getOutputStream().apply {
                write(bytes)
                flush()
            }
        }
    }

    private fun closePcSocket() {
        try {
            pcSocket?.close()
        } catch (e: IOException) {
            logError("tcp close 异常：${Log.getStackTraceString(e)}")
        }
        pcSocket = null
    }

    fun isOnline(): Boolean {
        val server = serverSocket ?: return false
        // Online means a server socket is set and not closed, and the accept loop is still
        // running.
        return loopJob?.isActive == true && !server.isClosed
    }

    fun isPcConnected(): Boolean {
        val socket = pcSocket ?: return false
        return socket.isConnected && !socket.isClosed
    }

    fun reconnection() {
        // Does nothing when TCP is switched off in the settings, when the network is down, or when
        // a reconnect is already running.
        if (!AlgorithmSettings.useTcpConnect()) return
        if (!NetworkUtils.isConnected(App.instance())) return
        if (reconnectJob?.isActive == true) return
        reconnectJob = AppScope.launch(Dispatchers.IO) {
            stop()
            // Runs on the IO dispatcher: stop, then a 500 ms wait, then init, which binds the port
            // again and starts a new loop.
            delay(500)
            init()
            logInfo("tcp init ----------------- reconn ")
        }
    }

    private fun stop() {
        loopJob?.cancel()
        loopJob = null
        try {
            serverSocket?.close()
        } catch (e: IOException) {
            logError("tcp release 异常：${Log.getStackTraceString(e)}")
        }
        serverSocket = null
        closePcSocket()
    }

    fun unInit() {
        // Any pending reconnect job is cancelled before the server is stopped.
        reconnectJob?.cancel()
        reconnectJob = null
        stop()
        logInfo("tcp unInit success")
    }

    companion object {
        /**
         * 设备等待 PC 连入的端口
         */
        const val PORT = 9602

        private const val END_BYTE: Byte = 0x0D

        /**
         * 16 * 1024 * 1024 = 16,777,216 bytes is the largest data length accepted; a negative or
         * larger length gets an error answer and drops the connection.
         */
        private const val MAX_DATA_LENGTH = 16 * 1024 * 1024

        @Volatile
        private var instance: TcpClient? = null

        fun instance(): TcpClient {
            // Double-checked creation: the volatile read skips the lock once an instance exists,
            // and the second check inside the lock stops two threads from each creating one.
            return instance ?: synchronized(this) {
                instance ?: TcpClient().also {
                    instance = it
                }
            }
        }

        fun release() {
            // After release, instance() creates a fresh client, which must be initialised with
            // init() again.
            instance?.unInit()
            instance = null
        }
    }
}
