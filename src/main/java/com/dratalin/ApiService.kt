/*
 * Declares the Retrofit endpoints for update checks, QR-code device lookup, network reachability
 * and record uploads. Each takes its target through @Url, so the base URL only applies to relative
 * paths, and suspend methods hand the parsed body straight to the coroutine.
 */
package com.dratalin

import com.dratalin.repo.bean.AppResponse
import com.dratalin.repo.bean.AppUpdateInfo
import com.dratalin.repo.bean.QRAddressInfo
import com.dratalin.repo.bean.WellResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiService {

    @POST
    suspend fun updateAppCheck(@Url url: String, @Body body: RequestBody): AppResponse<AppUpdateInfo>

    //通过二维码获取设备信息
    @POST
    suspend fun getQRInfo(@Url url: String, @Body body: RequestBody): AppResponse<QRAddressInfo>

    //测试外网访问
    @GET
    suspend fun testPublicNet(@Url url: String): AppResponse<Any?>

    /**
     * Returns an unexecuted Call, so the caller must execute or enqueue it before anything is
     * sent.
     */
    @POST
    fun uploadQRVisitRecord(@Url url: String, @Body body: RequestBody): Call<AppResponse<Any>>
    @POST
    fun postCall(@Url url: String, @Body body: RequestBody): Call<WellResponse<Any>>
}
