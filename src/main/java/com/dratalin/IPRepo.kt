/*
 * Finds the device's public IP address by trying several HTTP lookup services in a fixed order,
 * and reports an address to a server along with the device serial number, a timestamp and the
 * algorithm type. Each lookup method catches its own exceptions, logs them, posts them to Bugly
 * crash reporting and returns null, so getNetIp can move on to the next service. Three lookups
 * pull the first IP out of the raw response text, one reads an ip field from a parsed response,
 * and one returns the body unparsed.
 */
package com.dratalin

import android.util.Log
import com.tencent.bugly.crashreport.CrashReport
import org.json.JSONObject

class IPRepo {

    //网络IP
    suspend fun getNetIp(index: Int = 0): String? {
        // Indexes 0 to 4 each pick one service, and any other index gives null. A blank string
        // also counts as a failure, so getNetIp(3) with an empty reply tries index 4 and then
        // returns null, while getNetIp(7) returns null at once because 8 exceeds 4.
        val res = when (index) {
            0 -> getNetIpByIPIP()
            1 -> getNetIpBySoHu()
            2 -> getNetIPBy360()
            3 -> getNetIPByFBISB()
            4 -> getNetIpByTaoBao()
            else -> null
        }
        if (res.isNullOrBlank()) {
            // Fall through to the next lookup service until all have been tried
            if (index + 1 <= 4) {
                return getNetIp(index + 1)
            }
            return null
        }
        return res

    }

    suspend fun getNetIpByIPIP(): String? {
        return try {
            val body = ApiClient.getInstance().ipService.getNetIpByIPIP()
            // A null body or text with no IP gives null, which sends getNetIp on to the next
            // service.
            body?.string()?.let { NetworkUtils.findFirstIP(it) }
        } catch (e: Exception) {
            Logger.logInfo("异常：getNetIpByIPIP ${Log.getStackTraceString(e)}")
            CrashReport.postCatchedException(e)
            null
        }
    }

    suspend fun getNetIpBySoHu(): String? {
        return try {
            val body = ApiClient.getInstance().ipService.getNetIpBySoHu()
            body?.string()?.let { NetworkUtils.findFirstIP(it) }
        } catch (e: Exception) {
            Logger.logInfo("异常：getNetIpBySoHu ${Log.getStackTraceString(e)}")
            CrashReport.postCatchedException(e)
            null
        }
    }

    suspend fun getNetIpByTaoBao(): String? {
        return try {
            val body = ApiClient.getInstance().ipService.getNetIPByTaoBao()
            body?.string()?.let { NetworkUtils.findFirstIP(it) }
        } catch (e: Exception) {
            Logger.logInfo("异常：getNetIpByTaoBao ${Log.getStackTraceString(e)}")
            CrashReport.postCatchedException(e)
            null
        }
    }

    suspend fun getNetIPBy360(): String? {
        return try {
            val bean = ApiClient.getInstance().ipService.getNetIPBy360()
            // This response is parsed into an object, and its ip field is returned without
            // checking its format.
            bean?.ip
        } catch (e: Exception) {
            Logger.logInfo("异常：getNetIpByTaoBao ${Log.getStackTraceString(e)}")
            CrashReport.postCatchedException(e)
            null
        }
    }

    suspend fun getNetIPByFBISB(): String? {
        return try {
            val body = ApiClient.getInstance().ipService.getNetIPByFBISB()
            // The body is not passed through findFirstIP, so any extra text around the address
            // reaches the caller unchanged.
            body?.string()
        } catch (e: Exception) {
            Logger.logInfo("异常：getNetIpByTaoBao ${Log.getStackTraceString(e)}")
            CrashReport.postCatchedException(e)
            null
        }
    }

    //更新IP
    suspend fun uploadIP(ip: String): Boolean {
        // Exceptions here are only logged, not posted to crash reporting, and give false, as does
        // a null response or one whose isSuccess is false.
        try {
            val json = JSONObject()
            JsonUtil.putValue(json, "sn", DeviceUtils.getSerialNumber())
            JsonUtil.putValue(json, "ip", ip)
            JsonUtil.putValue(
                json,
                "ip_upload_time",
                DeviceUtils.getSecondTimestamp()
            )
            JsonUtil.putValue(
                json,
                "algorithm_type",
                AlgorithmSettings.getAlgorithmType().toString()
            )

            val bean =
                ApiClient.getInstance().ipService.uploadIP(
                    "ipreport.example",
                    json.toDefaultRequestBody()
                )
            return bean?.isSuccess() ?: false
        } catch (e: Exception) {
            Logger.logError("异常 uploadIP ：${Log.getStackTraceString(e)}")
        }
        return false

    }


}
