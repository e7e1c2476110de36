/*
 * Keeps one OkHttp WebSocket connection per manager, runs reconnects and heartbeats as delayed
 * runnables on a shared handler, and keeps managers in a static pool by tag. connect() opens a
 * socket through the shared client, and socketListener updates connectionState and forwards every
 * callback to the optional outer listener. Failures and failed sends call scheduleReconnect, which
 * posts reconnectRunnable after a growing delay; that runnable calls connect() again. Once the
 * socket is open, scheduleHeartbeat posts heartbeatRunnable, which sends a ping and reposts
 * itself. The owner must call heartbeatResponse when a reply arrives, because the heartbeat check
 * compares against that time.
 */
package com.dratalin

import android.annotation.SuppressLint
import android.util.Log
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import org.json.JSONObject
import kotlin.math.min
import kotlin.math.pow

class WebSocketManager(url: String, pingInterval: Long, autoHeartbeat: Boolean, listener: WebSocketListener? = null) {

    private val tag2 = "WebSocket"

    /**
     * Set only in onOpen, so it refers to the last socket that opened. send and disconnect use it,
     * while onClosed and onFailure are matched against currentSocket.
     */
    var mWebSocket: WebSocket? = null
    /**
     * The socket from the latest connect(). onClosed and onFailure from any other socket leave the
     * state and the counters alone.
     */
    private var currentSocket: WebSocket? = null
    /**
     * Built once from url and reused on every reconnect. changeUrl clears it so the next connect
     * builds it again.
     */
    private var request: Request? = null

    /**
     * Zero means no heartbeat has started yet. scheduleHeartbeat seeds it with the current time on
     * first use.
     */
    private var lastHeartbeatResponseTime: Long = 0 // 上次心跳包回复
    private var reconnectCount = 0 // 重连的次数
    private var reconnectDelay: Long = 0 // 重连的间隔

    private var url = ""
    private var listener: WebSocketListener? = null

    /**
     * 自动连接心跳
     */
    private var autoHeartbeat: Boolean = true

    /**
     * 心跳发送间隔，单位：秒
     */
    private var pingInterval: Long = 30

    /**
     * -1:close， 0:connecting，1:open, 2:reconnect
     */
    private var connectionState = -1

    /**
     * 主动关闭
     */
    private var manualClose = false

    init {
        this.url = url
        this.pingInterval = pingInterval
        this.autoHeartbeat = autoHeartbeat
        this.listener = listener
    }

    /**
     * Clears the backoff so the next scheduleReconnect starts from a 1 second delay, and lifts the
     * manual-close flag.
     */
    private fun resetReconnect() {
        manualClose = false
        lastHeartbeatResponseTime = 0
        reconnectCount = 0
        reconnectDelay = 0
    }

    /**
     * 执行重连
     */
    @SuppressLint("CheckResult")
    fun scheduleReconnect() {
        // After a manual close or with no network, no retry is posted and the state drops to
        // closed. A later connect() must start things again.
        if (manualClose || !NetworkUtils.isConnected(App.instance())) {
            connectionState = -1
            resetReconnect()
            return
        }

        // The delay is 2^reconnectCount seconds, capped at 60. Counts 0 to 5 give 1, 2, 4, 8, 16
        // and 32. Count 6 gives 64, which is clamped to 60, and from then on the first branch
        // keeps it at 60.
        connectionState = 2
        // 重连延迟策略，每次递增
        reconnectDelay = if (reconnectDelay >= 60) 60 else min(1 * 2.0.pow(reconnectCount).toLong(), 60L)
        reconnectCount ++
        val logMsg = "try reconnect times: ${reconnectCount}, delay:${reconnectDelay} seconds"
        logInfoIfDebug(logMsg)
        // Removing first keeps at most one pending reconnect on the handler, so repeated failures
        // do not stack retries.
        AppHandlerHolder.instance.handler.apply {
            removeCallbacks(reconnectRunnable)
            postDelayed(reconnectRunnable, reconnectDelay * 1000)
        }
    }

    /**
     * Lazy, so the same Runnable instance is used for both postDelayed and removeCallbacks.
     */
    private val reconnectRunnable by lazy {
        Runnable {
            logInfo("web socket --- 重连")
            connect()
        }
    }
    /**
     * Built on the first heartbeat, so the serial number is read only at that time.
     */
    private val heartbeatContent by lazy {
        val json = JSONObject()
        JsonUtils.putValue(json, "cmd", "ping")
        JsonUtils.putValue(json, "sn", DeviceUtils.serialNumber)
        json.toString()
    }

    private val heartbeatRunnable = object : Runnable {
        override fun run() {
            try {
                // Checks the last response time against twice the ping interval in milliseconds.
                // When the check fails, the heartbeat stops and the backoff restarts from zero
                // before reconnecting.
                if (!TimeUtils.isIntervalTimePeriod(lastHeartbeatResponseTime, pingInterval * 1000 * 2)) {
                    AppHandlerHolder.instance.handler.removeCallbacks(this)
                    resetReconnect()
                    scheduleReconnect()
                    return
                }
                // Stops the loop if the socket is not open or the send fails. A failed send has
                // already scheduled a reconnect inside send.
                if (connectionState != 1 || !sendMessage(heartbeatContent)) {
                    AppHandlerHolder.instance.handler.removeCallbacks(this)
                    return
                }
                // Reposts itself, giving one ping every pingInterval seconds while the socket
                // stays open.
                scheduleHeartbeat()
            } catch (e: Exception) {
                logError("webSocket 心跳包异常：" + Log.getStackTraceString(e))
            }
        }
    }

    /**
     * The same URL does nothing. Otherwise the cached request is dropped, so connect() builds one
     * for the new address.
     */
    fun changeUrl(url: String) {
        if (this.url != url) {
            this.url = url
            this.request = null
            disconnect()
            connect()
        }
    }

    /**
     * 开始连接
     */
    fun connect() {
        if (!NetworkUtils.isConnected(App.instance())) {
            connectionState = -1
            return
        }

        // Loads the command type from settings only while it still holds -1.
        if (DeviceCommandHandler.deviceCMType == -1) {
            DeviceCommandHandler.deviceCMType = SettingsHolder.deviceCMType
        }

        // 连接tcp
        if (AlgorithmSettings.useTcpConnect()) {
            // When TCP is chosen, no WebSocket is opened and connectionState is left unchanged.
            return
        }

        // Stops a second socket from opening while one is connecting or open. The closed (-1) and
        // reconnecting (2) states fall through.
        if (connectionState == 0 || connectionState == 1) {
            return
        }

        val logMsg = "connecting ${this.url}"

        connectionState = 0
        if (request == null) {
            request = Request.Builder()
                .url(url)
                .build()
        }
        // The result is only a pending socket. connectionState turns to 1 later, in onOpen.
        currentSocket = HttpClientHolder.instance.okHttpClient.newWebSocket(request!!, socketListener)
    }

    /**
     * 断开连接
     */
    fun disconnect() {
        if (connectionState == -1) return

        // Set before closing, so a failure during teardown makes scheduleReconnect give up instead
        // of retrying.
        manualClose = true
        // Cancels every queued and running call on the shared client's dispatcher, not only this
        // manager's socket.
        HttpClientHolder.instance.okHttpClient.dispatcher().cancelAll()

        mWebSocket?.close(1000,"manual close. not exception.")
        AppHandlerHolder.instance.handler.apply {
            removeCallbacks(reconnectRunnable)
            removeCallbacks(heartbeatRunnable)
        }

        connectionState = -1
    }

    private val socketListener = object: WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)
            logInfoIfDebug("onOpen", tag2)
            this@WebSocketManager.mWebSocket = webSocket
            // The open state plus the reset counters let the next failure start the backoff at 1
            // second.
            connectionState = 1
            resetReconnect()
            if (!autoHeartbeat) {
                this@WebSocketManager.scheduleHeartbeat()
            }
            listener?.onOpen(webSocket, response)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)

            logInfoIfDebug("onClose $reason", tag2)
            // Only a close of the current socket marks the manager closed. A close from an older
            // socket is only passed on to the listener.
            if (webSocket === currentSocket) connectionState = -1
            listener?.onClosed(webSocket, code, reason)
            if (webSocket === currentSocket) this@WebSocketManager.resetReconnect()
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)
            logInfoIfDebug("onMessage ---------- $text", tag2)
            listener?.onMessage(webSocket, text)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosing(webSocket, code, reason)
            logInfoIfDebug("onClosing ---------- $code", tag2)
            listener?.onClosing(webSocket, code, reason)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            super.onFailure(webSocket, t, response)

            val logMsg = "onFailure $t --- ${Log.getStackTraceString(t)} "
            logInfoIfDebug(logMsg, tag2)
            // A failure of the current socket starts the backoff. Failures of older sockets only
            // reach the outer listener.
            if (webSocket === currentSocket) this@WebSocketManager.scheduleReconnect()
            listener?.onFailure(webSocket, t, response)
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            super.onMessage(webSocket, bytes)
            listener?.onMessage(webSocket, bytes)
        }
    }

    /**
     * 发起心跳包
     */
    fun scheduleHeartbeat() {
        if (connectionState != 1) {
            return
        }
        if (lastHeartbeatResponseTime == 0L) {
            lastHeartbeatResponseTime = System.currentTimeMillis()
        }
        AppHandlerHolder.instance.handler.apply {
            removeCallbacks(heartbeatRunnable)
            postDelayed(heartbeatRunnable, pingInterval * 1000)
        }
    }

    /**
     * Must be called when a ping reply arrives, since nothing in the listener updates this time.
     */
    fun heartbeatResponse() {
        lastHeartbeatResponseTime = System.currentTimeMillis()
    }

    /**
     * 发送消息
     */
    private fun send(o: Any): Boolean {
        logInfo("webSocket 发送的数据 ---------- $o")
        var isSend = false
        if (o is ByteString) {
            // With no opened socket, the safe call yields null, which counts as not sent.
            isSend = this.mWebSocket?.send(o) == true
        } else if (o is String) {
            isSend = this.mWebSocket?.send(o) == true
        }
        if (!isSend) {
            // Any failed send restarts the backoff from zero and schedules a reconnect.
            resetReconnect()
            this.scheduleReconnect()
        }
        return isSend
    }

    /**
     * 发送消息
     */
    fun sendMessage(data: String): Boolean {
        return send(data)
    }

    /**
     * 发送消息
     */
    fun sendMessage(data: ByteString): Boolean {
        return send(data)
    }

    class Builder {

        private var listener: WebSocketListener? = null
        private var url: String = ""
        private var pingInterval: Long = 30
        private var tag = "default"
        private var autoHeartbeat = true

        fun url(url: String): Builder {
            this.url = url
            return this
        }

        fun pingInterval(pingInterval: Long): Builder {
            this.pingInterval = pingInterval
            return this
        }

        fun listener(listener: WebSocketListener?): Builder {
            this.listener = listener
            return this
        }

        fun flag(tag: String): Builder {
            this.tag = tag
            return this
        }

        fun isAutoHeartbeat(autoHeartbeat: Boolean): Builder {
            this.autoHeartbeat = autoHeartbeat
            return this
        }

        /**
         * Registers the new manager under its tag, replacing any earlier one with the same tag. It
         * is also stored under default, but only while default is empty, so the first manager
         * built becomes the default.
         */
        fun build(): WebSocketManager {
            val webSocketManager =
                WebSocketManager(url, pingInterval, autoHeartbeat, listener)
            put(tag, webSocketManager)
            if (get("default") == null) {
                put("default", webSocketManager)
            }
            return webSocketManager
        }

        fun connect() {
            build().connect()
        }

    }

    companion object {
        /**
         * Keyed by the tag given to the Builder. A later put with the same tag overwrites the
         * entry.
         */
        private val socketPool by lazy {
            HashMap<String, WebSocketManager>()
        }

        @JvmStatic
        fun default(): WebSocketManager? {
            return socketPool["default"]
        }

        /**
         * 同 default()，供以 default_() 调用的代码使用
         */
        @JvmStatic
        fun default_(): WebSocketManager? = default()

        @JvmStatic
        operator fun get(tag: String): WebSocketManager? {
            return socketPool[tag]
        }

        @JvmStatic
        fun put(tag: String, webSocketManager: WebSocketManager) {
            socketPool[tag] = webSocketManager
        }

        /**
         * Removes only that key. If the same manager is also stored as default, that entry stays.
         */
        fun remove(tag: String): WebSocketManager? {
            return socketPool.remove(tag)
        }
    }

}
