/*
 * Holds one OkHttpClient with a 10 s connect timeout and 30 s read and write timeouts. The client
 * is built together with the holder, the first time instance is read.
 */
package com.dratalin

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * 全局共用的 OkHttpClient（Retrofit 接口使用）
 */
class HttpClientProvider private constructor() {

    companion object {
        val instance: HttpClientProvider by lazy { HttpClientProvider() }
    }

    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()
}
