/*
 * Holds one shared Retrofit setup: the first getInstance call builds it on the shared OkHttp
 * client, creating FaceService at once and IIPService on first use.
 */
package com.dratalin

import retrofit2.Retrofit

class ApiClient private constructor() {
    companion object {
        @Volatile
        private var instance: ApiClient? = null

        // 双重检查加锁的单例
        fun getInstance(): ApiClient {
            // The lock is only taken while no instance exists, and @Volatile makes the stored
            // instance visible to other threads.
            return instance ?: synchronized(this) {
                instance ?: ApiClient().also { instance = it }
            }
        }
    }

    lateinit var mRetrofit: Retrofit

    /**
     * IIPService is created from whatever mRetrofit holds when ipService is first read.
     */
    private val ipServiceLazy = lazy { mRetrofit.create(IIPService::class.java) }
    val ipService: IIPService by ipServiceLazy

    lateinit var service: FaceService

    init {
        val okHttpClient = HttpClientProvider.instance.okHttpClient
        mRetrofit = Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl("http://api.example")
            .addConverterFactory(ConverterFactory.create())
            .build()
        service = mRetrofit.create(FaceService::class.java)
    }
}
