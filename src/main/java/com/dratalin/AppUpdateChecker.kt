package com.dratalin

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 向升级服务器检查新版本，有新版本时交给 [UDiskUpdater] 提示并下载
 */
class AppUpdateChecker {

    private val mApiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl("http://api.example")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    /**
     * @param autoUpdate 开机自动检查时为 true，已是最新版本时不提示
     */
    fun updateAppCheck(context: Context, autoUpdate: Boolean = true) {
        AppScope.launch(Dispatchers.IO) {
            try {
                val json = JsonUtil.getJsonObject()
                JsonUtil.putValue(json, "sn", DeviceUtils.serialNumber)
                JsonUtil.putValue(json, "app_version", DeviceUtils.getPackageInfo(context)?.versionName)
                val response = mApiService.updateAppCheck(
                    ApiUrls.checkUpdateUrl(),
                    RequestBodyUtil.toDefaultRequestBody(json)
                )
                Logger.logInfo("检查更新：${response.code} ${response.msg}")
                if (response.isSuccess()) {
                    withContext(Dispatchers.Main) {
                        UDiskUpdater.processUpdateInfo(context, response.data, autoUpdate)
                    }
                }
            } catch (e: Exception) {
                Logger.logError("检查更新异常：${Log.getStackTraceString(e)}")
            }
        }
    }
}
