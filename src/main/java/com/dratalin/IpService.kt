/*
 * Retrofit calls that look up the device's public IP through several outside services and post it
 * to a server. Only the 360 call parses into a bean; the others return the raw body for the caller
 * to parse. Absolute URLs bypass the base URL.
 */
package com.dratalin

import com.dratalin.repo.bean.IP360Bean
import com.dratalin.repo.bean.WellResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import okhttp3.RequestBody
import okhttp3.ResponseBody

interface IpService {

    @GET("http://ip.360.cn/IPShare/info")
    suspend fun getNetIPBy360(): IP360Bean

    @GET("http://myip.ipip.net")
    suspend fun getNetIpByIPIP(): ResponseBody

    @GET("https://www.taobao.com/help/getip.php")
    suspend fun getNetIPByTaoBao(): ResponseBody

    @GET("https://www.fbisb.com/ip.php")
    suspend fun getNetIPByFBISB(): ResponseBody

    @GET("http://pv.sohu.com/cityjson")
    suspend fun getNetIpBySoHu(): ResponseBody

    /**
     * The host fills in the URL authority, so each call can target a different server.
     */
    @POST("http://{host}/api/v1/device_ip")
    suspend fun uploadIP(
        @Path("host") host: String,
        @Body body: RequestBody
    ): WellResponse<Any>
}
