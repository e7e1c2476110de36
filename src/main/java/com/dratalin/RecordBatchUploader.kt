/*
 * Sends a batch of verification records as one JSON body to either the stranger endpoint or the
 * known-person endpoint, and returns whether the server reported success.
 */
package com.dratalin

import com.dratalin.ApiUrls.uploadStrangerRecordUrl
import com.dratalin.ApiUrls.uploadThroughRecordUrl
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * 批量上传验证记录
 */
object RecordBatchUploader : (Boolean, List<VerificationInfo>, ArrayList<File>) -> Boolean {
    override fun invoke(
        isStranger: Boolean,
        list: List<VerificationInfo>,
        images: ArrayList<File>
    ): Boolean {
        val logs = JSONArray()
        // Each record's face image path is added to the caller's images list before sending, even
        // if the upload later fails; the caller deletes those files only on success.
        for (item in list) {
            // 需要提交的参数
            val params = item.uploadRecordParams
            // 图片文件记录
            images.add(File(item.faceImage))
            logs.put(params)
        }
        // 上传记录
        val intents = JSONObject()
        JsonUtils.putValue(intents, "sn", DeviceUtils.getSerialNumber())
        JsonUtils.putValue(intents, "logs", logs)
        // Count always equals the number of entries in logs, for example 4 for a full batch.
        JsonUtils.putValue(intents, "Count", list.size)
        val url = if (isStranger)
            uploadStrangerRecordUrl()
        else
            uploadThroughRecordUrl()
        // 上传记录到服务器
        return ApiClient.getInstance()
            .service
            .postCall(url, intents.toDefaultRequestBody())
            ?.execute()
            ?.body()
            ?.isSuccess() ?: false
    }
}
