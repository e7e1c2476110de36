package com.dratalin

import okhttp3.Dispatcher
import okhttp3.OkHttpClient

/**
 * WebSocket 使用的 OkHttpClient
 */
class HttpClientHolder private constructor() {

    private val mBaseClient: OkHttpClient by lazy { OkHttpClient.Builder().build() }

    /**
     * Each read gives a client with its own dispatcher (connection pool and settings are shared),
     * because WebSocketManager shuts the dispatcher's executor down after every newWebSocket.
     */
    val okHttpClient: OkHttpClient
        get() = mBaseClient.newBuilder().dispatcher(Dispatcher()).build()

    companion object {
        val instance: HttpClientHolder by lazy { HttpClientHolder() }
    }
}
