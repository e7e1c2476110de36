/*
 * Listens on a multicast group, answers scan requests with this device's details as JSON and
 * passes other recognised message types to DeviceResponder. init opens the socket and then starts
 * a receive loop on the IO dispatcher. The loop, the send path and the reconnect logic all share
 * one socket and the last received packet, and replies go to that packet's sender. A bad packet or
 * a failed scan reply resets the socket in place, while any other loop error schedules a delayed
 * reconnect.
 */
package com.dratalin

import android.util.Log
import com.dratalin.tcpudp.bean.DeviceInfo
import java.io.IOException
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.MulticastSocket
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 *
 *  udp 客户端
 */
class UdpClient {
    // Lazily create the group address
    private val groupAddressLazy: Lazy<InetAddress> = lazy {
        InetAddress.getByName(UdpConfig.IP)
    }

    /**
     * The host name is resolved on first access, which normally happens in initSocket when the
     * socket joins the group.
     */
    private val groupAddress by groupAddressLazy

    // 组播套接字
    private var multicastSocket: MulticastSocket? = null

    // 接收数据包
    private var receivePacket: DatagramPacket? = null

    private var loopJob: Job? = null

    private var reconnectJob: Job? = null

    /**
     * This is written by the loop on an IO thread and read by isOnline from other threads. It is
     * stamped just before each receive call.
     */
    @Volatile
    private var lastReceiveTime = 0L

    /**
     * The 10 s timeout makes receive throw SocketTimeoutException, so the loop checks isActive at
     * least every 10 s. Any failure here is thrown to the caller.
     */
    private fun initSocket() {
        multicastSocket = MulticastSocket(UdpConfig.PORT)
        multicastSocket!!.joinGroup(groupAddress)
        multicastSocket!!.soTimeout = 10 * 1000
        logInfo("udp init success")
    }

    fun unInit() {
        // cancelJobs already nulls loopJob, so stopLoop only closes the socket here.
        cancelJobs()
        stopLoop()
        logInfo("udp unInit success")
    }

    private fun closeSocket() {
        multicastSocket?.let {
            try {
                it.leaveGroup(groupAddress)
                it.disconnect()
                it.close()
                // The field is cleared only if leaving, disconnecting and closing all succeed.
                // After an exception it keeps the old reference.
                multicastSocket = null
            } catch (e: Exception) {
                logError("udp release 异常：${Log.getStackTraceString(e)}")
            }
        }
    }

    fun stopLoop() {
        loopJob?.cancel()
        closeSocket()
    }

    /**
     * This assumes initSocket has already run. Any previous loop is cancelled first, so only one
     * loop reads the socket.
     */
    fun startLoop() {
        loopJob?.cancel()
        loopJob = AppScope.launch(Dispatchers.IO) {
            try {
                while (isActive) {
                    // A fresh buffer and packet are made for each receive. sendMessage reads
                    // receivePacket to find where to reply.
                    val data = ByteArray(1024)
                    receivePacket = DatagramPacket(data, data.size)
                    try {
                        lastReceiveTime = System.currentTimeMillis()
                        multicastSocket?.receive(receivePacket)
                    } catch (_: SocketTimeoutException) {
                        continue
                    }

                    val pk = receivePacket ?: continue
                    val ra = pk.address
                    // A packet with no address, no port or no length means receive did not fill
                    // it, so the socket is rebuilt.
                    val invalid = ra == null || pk.port == -1 || pk.length == 0
                    if (invalid) {
                        logError("udp 无效的数据：$ra  ${pk.port}  ${pk.length}")
                        resetSocket()
                        continue
                    }

                    val bytes = pk.data
                    val header = bytes.getOrNull(0)
                    // Byte 0 must equal UdpConfig.HEADER and byte 1 picks the action. For example,
                    // HEADER followed by -127 triggers a scan reply, -126 to -123 go to
                    // DeviceResponder, and any other value is ignored.
                    if (header == null || header != UdpConfig.HEADER) continue
                    val msgType = bytes.getOrNull(1)
                    when (msgType) {
                        (-127).toByte() -> {
                            responseScan()
                        }

                        (-126).toByte(), (-125).toByte(), (-124).toByte(), (-123).toByte() -> {
                            AppLogger.getInstance().info("udp ip 设置、广告等信息 ----------", "UDP")
                            val fc = PacketParser.readFc(bytes)
                            val dataLength = PacketParser.readDataLength(bytes)
                            DeviceResponder.instance().handleMessage(bytes, fc, dataLength)
                        }

                        else -> {

                        }
                    }
                }
                logError("udp loop 退出 ------------- ")
            } catch (e: CancellationException) {
                AppLogger.getInstance().info("udp 取消 ---------- ${Log.getStackTraceString(e)}", "UDP")
            } catch (e: Exception) {
                // Other errors, such as an IOException from receive or from initSocket inside
                // resetSocket, end the loop and ask for a reconnect.
                AppLogger.getInstance().info("udp 错误 ---------- 准备重连  ${Log.getStackTraceString(e)}", "UDP")
                reconnection()
            }
        }
    }

    private fun isRecentlyReceived(): Boolean {
        // The window is 30 s from the last receive attempt.
        return TimeUtils.isIntervalTimePeriod(lastReceiveTime, 30 * 1000L)
    }

    //返回对应的数据包 回应扫扬搜索指令
    private suspend fun responseScan() {
        // On an IOException the socket is reset and the send is retried once. receivePacket is
        // kept, so the retry targets the same sender, and a second failure is only logged.
        val ip = SettingsHolder.ipAddress
        val sm = SettingsHolder.smAddress
        val dg = SettingsHolder.dgAddress
        val mac = SettingsHolder.macAddress
        val sn = DeviceUtils.getSerialNumber()
        val packageInfo = DeviceUtils.getPackageInfo(App.instance())
        val version = packageInfo?.versionName ?: ""
        val algorithm = AlgorithmSettings.getAlgorithmType().toString()
        val deviceInfo = DeviceInfo(ip, sm, dg, mac, sn, version, algorithm)
        val json = App.instance().gson.toJson(deviceInfo)
        val data = json.toByteArray()
        try {
            sendMessage(data)
            AppLogger.getInstance().info("udp 收到搜索指令 ---------- 发送反馈: $json", "UDP")
        } catch (e: IOException) {
            logError("udp 搜索指令反馈异常重试一次：${Log.getStackTraceString(e)}")
            resetSocket()
            try {
                sendMessage(data)
            } catch (e: Exception) {
                logError("udp 搜索指令反馈异常：${Log.getStackTraceString(e)}")
            }
        }
    }

    /**
     * Returns false only if socket setup throws. A running loop does not prove the socket is open.
     */
    fun init(): Boolean {
        return try {
            initSocket()
            startLoop()
            true
        } catch (e: Exception) {
            logError("udp init 异常：${Log.getStackTraceString(e)}")
            false
        }
    }

    fun isOnline(): Boolean {
        val loopJob: Job = this.loopJob ?: return false
        val socket = multicastSocket ?: return false
        return loopJob.isActive && !socket.isClosed && isRecentlyReceived()
    }

    fun reconnection() {
        // Reconnecting is skipped when TCP connect is off, when there is no network, or when a
        // reconnect is already running. Otherwise the loop stops, waits 500 ms and runs init
        // again.
        if (!AlgorithmSettings.useTcpConnect()) return
        if (!NetworkUtils.isConnected(App.instance())) return
        if (reconnectJob?.isActive == true) return
        reconnectJob = AppScope.launch(Dispatchers.IO) {
            stopLoop()
            delay(500)
            init()
            logInfo("udp init ----------------- reconn ")
            AppLogger.getInstance().info("udp 重连 ------------ ", "UDP")
        }
    }

    fun sendMessage(data: ByteArray?) {
        data ?: return
        // Null data, or an offline client, drops the message silently.
        if (!isOnline()) {
            logError("udp 消息发送失败 udp 已离线")
            return
        }

        synchronized(this) {
            receivePacket?.let {
                // The reply goes to the last sender's address but to UdpConfig.SEND_PORT, not to
                // the sender's port. An IOException from send reaches the caller.
                val datagramPacket = DatagramPacket(data, data.size, it.address, UdpConfig.SEND_PORT)
                multicastSocket?.send(datagramPacket)
            }
        }
    }

    private suspend fun resetSocket(delayTime: Long = 500) {
        closeSocket()
        delay(delayTime)
        initSocket()
    }


    /**
     *  取消协程
     */
    private fun cancelJobs() {
        reconnectJob?.cancel()
        // Nulling the jobs makes isOnline return false until init runs again.
        reconnectJob = null
        loopJob?.cancel()
        loopJob = null
    }

    companion object {
        @Volatile
        private var instance: UdpClient? = null

        fun instance(): UdpClient {
            // Double-checked locking on the volatile field gives exactly one instance.
            return instance ?: synchronized(this) {
                instance ?: UdpClient().also {
                    instance = it
                }
            }
        }

        fun release() {
            instance?.unInit()
            // After release, the next instance() call builds a new client that must be initialised
            // again.
            instance = null
        }
    }
}
