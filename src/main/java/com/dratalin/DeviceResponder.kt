/*
 * Connects the PC tool's frames to DeviceCallback and sends the replies. initSdk stores the
 * callback in the codec and starts the tcp and udp clients on the IO dispatcher. Each incoming
 * frame first records its reply channel in mSender and then goes to the codec, so a response call
 * made by a callback goes back the same way. Replies are packed by the codec and pass through
 * send, which logs a failure instead of throwing.
 */
package com.dratalin

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 与 PC 工具的指令收发：收到的帧交 ProtocolCodec 解析并回调 DeviceCallback，
 * 回复打包为 0x03 功能码 长度 数据 头crc 数据crc 0x0D，从收到指令的通道（tcp 或 udp）发回
 */
class DeviceResponder private constructor() {

    private val mCodec = ProtocolCodec()

    /**
     * Where replies go: the channel of the frame being handled (udp unless tcp says otherwise).
     */
    @Volatile
    private var mSender: (ByteArray) -> Unit = { UdpClient.instance().sendMessage(it) }

    fun initSdk(callback: DeviceCallback) {
        mCodec.mResponseCallback = callback
        AppScope.launch(Dispatchers.IO) {
            TcpClient.instance().init()
            UdpClient.instance().init()
        }
    }

    /**
     * 是否有 PC 工具连着 tcp
     */
    fun pcIsOnLine(): Boolean = TcpClient.instance().isPcConnected()

    /**
     * Frames that arrive without a given channel are answered over udp.
     */
    fun handleMessage(data: ByteArray, functionCode: Byte, dataLen: Int) {
        handleMessage(data, functionCode, dataLen) { UdpClient.instance().sendMessage(it) }
    }

    fun handleMessage(data: ByteArray, functionCode: Byte, dataLen: Int, sender: (ByteArray) -> Unit) {
        // Set before decoding because callbacks reply through mSender; each new frame replaces it,
        // so a delayed reply goes to the channel of the most recent frame.
        mSender = sender
        mCodec.handleMessage(data, functionCode, dataLen)
    }

    /**
     * 成功：数据为 状态 0x00、错误码 0x00
     */
    fun responseSuccess(functionCode: Byte?) {
        // A null function code sends nothing, here and in the other response methods.
        functionCode ?: return
        send(mCodec.packMessage(functionCode, byteArrayOf(0x00, 0x00)))
    }

    /**
     * 失败：数据为 状态 0x0e、错误码（DeviceConfig.TCP_XXX）
     */
    fun responseFailure(functionCode: Byte?, errorCode: Byte = DeviceConfig.TCP_OTHER_ERROR_CODE) {
        functionCode ?: return
        send(mCodec.packMessage(functionCode, byteArrayOf(mCodec.ackCode, errorCode)))
    }

    /**
     * 数据为 utf-8 文本；无文本时只回帧头
     */
    fun responseString(functionCode: Byte?, text: String? = null) {
        functionCode ?: return
        send(mCodec.packMessage(functionCode, text))
    }

    private fun send(bytes: ByteArray) {
        try {
            mSender(bytes)
        } catch (e: Exception) {
            logError("tcp/udp 回复失败：${Log.getStackTraceString(e)}")
        }
    }

    private fun unInit() {
        mCodec.mResponseCallback = null
        TcpClient.release()
        UdpClient.release()
    }

    companion object {
        @Volatile
        private var sInstance: DeviceResponder? = null

        fun instance(): DeviceResponder {
            // Double-checked locking: the volatile read skips the lock once the instance exists.
            return sInstance ?: synchronized(this) {
                sInstance ?: DeviceResponder().also { sInstance = it }
            }
        }

        /**
         * Releasing closes both clients and drops the callback; the next instance() builds a new
         * responder, which needs initSdk again.
         */
        fun release() {
            sInstance?.unInit()
            sInstance = null
        }
    }
}
