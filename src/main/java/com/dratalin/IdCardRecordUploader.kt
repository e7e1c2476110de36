/*
 * Uploads one visitor record to the visitor upload endpoint and reports whether it succeeded. Only
 * a successful response removes the record's two local photo files, so a failed record keeps its
 * images for a later retry.
 */
package com.dratalin

import com.dratalin.ApiUrls.uploadVisitorRecordUrl
import java.io.File

/**
 * 上传访客记录
 */
object IdCardRecordUploader : (VisitorRecord) -> Boolean {
    override fun invoke(record: VisitorRecord): Boolean {
        val rd = record.getUploadIdCardRecordParams()
        // 上传到服务器
        val call = ApiClient.getInstance().service.postCall(
            uploadVisitorRecordUrl(),
            rd.toDefaultRequestBody()
        )
        // 接收返回值
        val success = call?.execute()?.body()?.isSuccess() ?: false
        if (success) {
            // 上传到服务器成功 删除本地文件
            FileUtils.deleteFile(File(record.idPhoto))
            FileUtils.deleteFile(File(record.identificationPhoto))
        }
        return success
    }
}
