/*
 * Holds one OkHttpClient with the library's default settings. The holder and the client are both
 * built on first access, not when the class loads.
 */
package com.dratalin

import okhttp3.OkHttpClient

/**
 * WebSocket 使用的 OkHttpClient
 */
class HttpClientHolder private constructor() {

    /** One client for every connect, so disconnect's cancelAll reaches the socket's call. */
    val okHttpClient: OkHttpClient by lazy { OkHttpClient.Builder().build() }

    companion object {
        val instance: HttpClientHolder by lazy { HttpClientHolder() }
    }
}
