/*
 * Uploads this device's personnel and visitor records to a server in batches, and separately posts
 * a single new face. uploadPersonnelData pages through the personnel table and then the visitor
 * table, and personnelToJson and visitorToJson turn each row into an entry. Each post carries the
 * device serial number and an is_complete flag that is set only on the batch that reads the last
 * visitors. When a post fails, the read offset and the personnel or visitor phase are rolled back.
 */
package com.dratalin

import android.util.Log
import com.dratalin.ApiUrls.addFaceUrl
import com.dratalin.ApiUrls.uploadFaceInfoUrl
import com.dratalin.JsonUtils.putValue
import com.dratalin.repo.bean.WellResponse
import com.dratalin.repo.db.AppDatabase
import java.io.File
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

// 人员信息同步服务类
class PersonnelSyncRepo {

    private val executors by lazy {
        Executors.newCachedThreadPool()
    }

    /**
     * Missing optional strings are sent as empty strings, and confidence_level is left out
     * entirely when null. A null infrared path still goes to BitmapUtils, as File("").
     */
    private fun personnelToJson(personnelInfo: PersonnelInfo): JSONObject {
        return JSONObject().apply {
            putValue(this, "user_id", personnelInfo.userId)
            putValue(this, "name", personnelInfo.userName)
            // 有效期
            putValue(this, "validity_period", personnelInfo.validityPeriod ?: "")
            putValue(this, "photo", BitmapUtils.getUploadImageByFile(File(personnelInfo.facePicturePath)))
            putValue(this, "inf_photo", BitmapUtils.getUploadImageByFile(File(personnelInfo.infraredPhotoPath ?: "")))
            val userType = personnelInfo.userType?.toString() ?: ""
            // Only type 2 passes through; any other value, including null, is sent as "0".
            putValue(this, "user_type", if (userType == 2.toString()) userType else 0.toString())
            putValue(this, "phone", personnelInfo.phoneNumber ?: "")
            putValue(this, "id_card", personnelInfo.idCard ?: "")
            putValue(this, "ic_card", personnelInfo.cardNumber ?: "")
            personnelInfo.confidenceLevel?.let {
                putValue(this, "confidence_level", it.toFloat())
            }
            // 业务逻辑：需要将 短期有效开始时间 和 结束时间 拍平成一个数组
            val validCycle = personnelInfo.validCycle
            // valid_cycle is added only for a non-blank value, and an empty array is still sent if
            // stringToTimeList returns null.
            if (validCycle != null && !validCycle.isBlank()) {
                val array = JSONArray()
                DateFormatUtils.stringToTimeList(validCycle)?.let { list ->
                    val size = list.size
                    // Consecutive times are paired into start/end objects; five times give three
                    // objects, the last with end_time "".
                    for (index in 0 until size step 2) {
                        JSONObject().also {
                            putValue(it, "start_time", if (list.indices.contains(index)) list[index] else "")
                            putValue(it, "end_time", if (list.indices.contains(index + 1)) list[index + 1] else "")
                        }.also {
                            array.put(it)
                        }
                    }
                }
                putValue(this, "valid_cycle", array)
            }
        }
    }

    // 单独开个接口新增人脸
    fun addFace(personnelInfo: PersonnelInfo, photo: String, infraredPhoto: String): WellResponse<Any> {
        // A null call, a null body or any exception all yield the same WellResponse with code -1
        // and the R.string.rc message. The request is executed directly on the caller's thread.
        return try {
            val postBody = JSONObject().apply {
                putValue(this, "sn", DeviceUtils.getSerialNumber())
                putValue(this, "user_id", personnelInfo.userId)
                putValue(this, "name", personnelInfo.userName)
                putValue(this, "validity_period", personnelInfo.validityPeriod ?: "")
                putValue(this, "photo", photo)
                putValue(this, "inf_photo", infraredPhoto)
            }
            val postUrl = addFaceUrl()

            val postCall = ApiClient.getInstance().service.postCall(postUrl, RequestBodyUtil.toDefaultRequestBody(postBody))
            postCall?.execute()?.body() ?: WellResponse(-1, "", App.instance().getString(R.string.rc))
        } catch (e: Exception) {
            WellResponse(-1, "", App.instance().getString(R.string.rc))
        }
    }

    /**
     * Visitor entries carry no photos, and user_type follows the same 2-or-0 rule as personnel.
     */
    private fun visitorToJson(visitorInfo: VisitorInfo): JSONObject {
        return JSONObject().apply {
            putValue(this, "user_id", visitorInfo.userId)
            putValue(this, "name", visitorInfo.idName ?: "")
            // 有效期
            putValue(this, "validity_period", visitorInfo.valid ?: "")
            putValue(this, "id_card", visitorInfo.idNumber ?: "")
            val userType = visitorInfo.userType?.toString() ?: ""
            putValue(this, "user_type", if (userType == 2.toString()) userType else 0.toString())
        }
    }

    fun startSynPersonnelData() {
    }

    fun stopSynPersonnelData() {
    }

    // 上传人员信息
    fun uploadPersonnelData() {
        // Both early checks run on the calling thread before any coroutine is launched.
        if (!NetworkUtils.isConnected(App.instance())) {
            return
        }
        val uploadUrl = uploadFaceInfoUrl()
        if (uploadUrl.isBlank()) {
            return
        }
        // All reads and posts run in this one coroutine, so any exception from a DAO or the
        // network ends the whole upload after it is logged.
        AppScope.launch(Dispatchers.IO) {
            try {
                val personnelDao = AppDatabase.getInstance(App.instance()).personnelInfoDao()
                val visitorDao = AppDatabase.getInstance(App.instance()).getVisitorInfoDao()
                // 人脸信息是否已经全部读取
                var faceFinished = false
                var start = 0
                var pageSize = PAGE_SIZE
                // 访客信息是否已经全部读取，即本次是否为最后一批
                var uploadComplete = false
                var totalCount = 0
                // 连续上传失败的次数
                var failureCount = 0
                // 循环请求
                while (true) {
                    val uploadPersonnelBody = JSONObject()
                    val uploadPersonnelArray = JSONArray()
                    // 本批从 start 起读到的条数（人员读完后为访客的条数）
                    var readCount = 0
                    // 本批开始前的读取位置，上传失败时恢复
                    val batchFaceFinished = faceFinished
                    val batchStart = start
                    val personnelCount = if (!faceFinished) {
                        val personnelInfos = personnelDao.getPersonnelInfos(start, pageSize)
                        readCount = personnelInfos.size
                        // Only a short page marks the personnel table as exhausted; an exact full
                        // page leads to one more read, which comes back empty.
                        faceFinished = pageSize > personnelInfos.size
                        for (personnelInfo in personnelInfos) {
                            uploadPersonnelArray.put(personnelToJson(personnelInfo))
                        }
                        if (faceFinished) {
                            // 本批剩余的数量用来读取访客信息
                            pageSize -= personnelInfos.size
                            start = 0
                        }
                        totalCount += personnelInfos.size
                        personnelInfos.size
                    } else {
                        0
                    }
                    // Visitors are read only after personnel run out, and only to fill the space
                    // left in this batch.
                    if (faceFinished && personnelCount != PAGE_SIZE) {
                        val visitor = visitorDao.getVisitor(start, pageSize).orEmpty().filterNotNull()
                        readCount = visitor.size
                        // A short visitor read is the only way is_complete becomes true.
                        uploadComplete = pageSize > visitor.size
                        for (visitorInfo in visitor) {
                            uploadPersonnelArray.put(visitorToJson(visitorInfo))
                        }
                        totalCount += visitor.size
                        // Reset so that later visitor-only batches read full pages.
                        pageSize = PAGE_SIZE
                    }
                    putValue(uploadPersonnelBody, "sn", DeviceUtils.getSerialNumber())
                    putValue(uploadPersonnelBody, "is_complete", uploadComplete)
                    putValue(uploadPersonnelBody, "data", uploadPersonnelArray)
                    val postCall = ApiClient.getInstance().service.postCall(uploadUrl, RequestBodyUtil.toDefaultRequestBody(uploadPersonnelBody))
                    // A null call or body counts as a failure, just like a response whose
                    // isSuccess is false.
                    val success = postCall?.execute()?.body()?.isSuccess() ?: false
                    if (success) {
                        // The offset advances by the rows read, and only after a successful post,
                        // so a failed batch is re-read and re-sent on the next pass.
                        start += readCount
                        failureCount = 0
                    } else {
                        failureCount++
                        // 失败的批次从原位置重新读取并重新上传
                        faceFinished = batchFaceFinished
                        start = batchStart
                        uploadComplete = false
                    }
                    // 全部上传完成或者连续失败两次则退出循环
                    if (uploadComplete || failureCount >= 2) {
                        // Any success resets failureCount, so the loop stops after the final batch
                        // succeeds or after two failures in a row.
                        Logger.logInfo("人员信息同步完成 uploadComplete: $uploadComplete  failureCount: $failureCount totalCount: $totalCount")
                        break
                    }
                }
            } catch (e: Exception) {
                Logger.logError("人员信息上传异常：${Log.getStackTraceString(e)}")
            }
        }
    }

    companion object {
        /**
         * 一次上传多少条数据
         * */
        private const val PAGE_SIZE = 4
    }
}
