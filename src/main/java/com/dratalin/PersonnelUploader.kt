/*
 * Sends device status to the server. uploadPersonnelCount builds a JSON body from database counts
 * and settings counters and posts it synchronously. updateAppCheck asks for a newer version on a
 * background coroutine and hands a successful answer to UDiskUpdater on the main thread. Both
 * catch every Exception and only log it.
 */
package com.dratalin

import android.content.Context
import android.util.Log
import com.dratalin.repo.db.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 上传设备人员数量 / 检查应用更新
 */
class PersonnelUploader {

    /**
     * 上传人员数量和当天的通行、陌生人、二维码识别数量
     * @return 服务器是否接收成功
     */
    fun uploadPersonnelCount(): Boolean {
        // execute() blocks the calling thread until the response arrives, so this has to run off
        // the main thread.
        return try {
            val database = AppDatabase.getInstance(App.instance())
            val json = JsonUtil.getJsonObject()
            JsonUtil.putValue(json, "sn", DeviceUtils.getSerialNumber())
            JsonUtil.putValue(json, "personnel_count", database.personnelInfoDao().getCount())
            JsonUtil.putValue(json, "visitor_count", database.visitorInfoDao.count)
            JsonUtil.putValue(json, "pass_count", database.simpleRecordDao.count)
            JsonUtil.putValue(json, "stranger_count", SettingsHolder.strangerIdentificationCount)
            JsonUtil.putValue(json, "qrcode_count", SettingsHolder.qrCodeIdentificationCount)
            // A missing body counts as failure, the same as a body whose isSuccess() is false.
            ApiClient.getInstance().service
                .postCall(ApiUrls.uploadPersonnelCountUrl(), RequestBodyUtil.toDefaultRequestBody(json))
                .execute()
                .body()
                ?.isSuccess() ?: false
        } catch (e: Exception) {
            Logger.logInfo("人员数量上传错误 -------- ${Log.getStackTraceString(e)}")
            false
        }
    }

    /**
     * 向更新服务器查询新版本，结果交给 UDiskUpdater 处理（下载、安装）
     */
    fun updateAppCheck(context: Context) {
        // Without a network connection, no coroutine is started and nothing is logged.
        if (!NetworkUtils.isConnected(context)) {
            return
        }
        AppScope.launch(Dispatchers.IO) {
            try {
                val json = JsonUtil.getJsonObject()
                JsonUtil.putValue(json, "sn", DeviceUtils.getSerialNumber())
                // A missing package info sends an empty version string instead of failing.
                JsonUtil.putValue(json, "app_version", DeviceUtils.getPackageInfo(context)?.versionName ?: "")
                JsonUtil.putValue(json, "algorithm_type", AlgorithmSettings.getAlgorithmType().toString())
                val response = ApiClient.getInstance().service
                    .updateAppCheck(ApiUrls.checkUpdateUrl(), RequestBodyUtil.toDefaultRequestBody(json))
                if (response.isSuccess()) {
                    // UDiskUpdater.processUpdateInfo runs on Dispatchers.Main, while the request
                    // itself stays on IO.
                    withContext(Dispatchers.Main) {
                        UDiskUpdater.processUpdateInfo(context, response.data)
                    }
                }
            } catch (e: Exception) {
                Logger.logInfo("检查更新错误 -------- ${Log.getStackTraceString(e)}")
            }
        }
    }
}
