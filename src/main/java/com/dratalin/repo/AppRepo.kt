/*
 * Sends the settings screen's network requests through a Retrofit ApiService that is built on
 * first use with a Gson converter. Each call passes a complete address from ApiUrls and returns
 * the parsed AppResponse unchanged. As suspend calls, they throw on network failure rather than
 * returning an error value.
 */
package com.dratalin.repo

import com.dratalin.ApiService
import com.dratalin.ApiUrls
import com.dratalin.JsonUtil
import com.dratalin.RequestBodyUtil
import com.dratalin.DeviceUtils
import com.dratalin.repo.bean.AppResponse
import com.dratalin.repo.bean.QRAddressInfo
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 设置页面的网络请求，经由 [ApiService]
 */
class AppRepo {

    /**
     * The default lazy is synchronized, so concurrent first calls still build only one service.
     */
    private val mApiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl("http://api.example")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    /**
     * 测试外网访问：请求数据服务器地址
     */
    suspend fun testPublicNet(): AppResponse<Any?> {
        return mApiService.testPublicNet(ApiUrls.getCompleteDataServerAddress())
    }

    /**
     * 根据平台 id 获取二维码地址
     */
    suspend fun getQRAddressInfo(platformId: String): AppResponse<QRAddressInfo> {
        // The body is JSON holding platform_id and the device serial number under sn, turned into
        // a request body by RequestBodyUtil.
        val json = JsonUtil.getJsonObject()
        JsonUtil.putValue(json, "platform_id", platformId)
        JsonUtil.putValue(json, "sn", DeviceUtils.serialNumber)
        return mApiService.getQRInfo(
            ApiUrls.visitorQRCodeAddressUrl(),
            RequestBodyUtil.toDefaultRequestBody(json)
        )
    }
}
