/*
 * Uploads locally stored records to the server in batches from suspend functions.
 * QrVisitRecordUploadTask sends QR visit records in groups of 20 and deletes each group once it is
 * accepted. IrAvatarUploadTask sends not-yet-uploaded personnel avatars in groups of 4, using the
 * body built by AvatarUploadBodyBuilder, and marks them uploaded. Both keep a counter in
 * RecordCleaner in step with what is still pending, and both clear its isUpload flag however they
 * exit. A failed batch is retried, and two failures in a row end the run.
 */
package com.dratalin

import android.util.Log
import com.dratalin.repo.db.AppDatabase
import com.tencent.bugly.crashreport.CrashReport
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

class UploadRecordRepo : EditDataUploader() {

    class QrVisitRecordUploadTask(

    ) {
        /**
         * Requests run through execute(), so this blocks its thread while each request is in
         * flight.
         */
        suspend fun run() {
            try {
                val qrVisitRecordDao = AppDatabase.getInstance(App.instance()).qrVisitRecordDao()
                val count = qrVisitRecordDao.count
                // With nothing stored, the counter is reset to 0 instead of added to, and the
                // finally block still clears the upload flag.
                if (count == 0) {
                    RecordCleaner.qrVisitRecordManager.recordCount.set(0)
                    return
                }
                // The counter grows by the stored total and drops by one per uploaded record, so
                // it tracks what is still pending.
                RecordCleaner.qrVisitRecordManager.recordCount.addAndGet(count)
                // 接口服务
                val apiService = ApiClient.getInstance().service
                // start is never advanced, so every query reads from offset 0. Progress comes from
                // deleting each accepted batch, and a rejected batch is read again on the next
                // round.
                var start = 0
                var size = 20
                var isEnd = false
                // 批量上传
                var failureCount = 0
                while (!isEnd) {
                    // 批量查询，每次只查询 size 条，注意，size 不能太大，避免查询时间过长
                    val recordList = qrVisitRecordDao.getQRRecordDesc(start, size)
                    Logger.logInfo("二维码记录数据 -------- ${recordList?.size}")
                    // 如果刚好把数据查完了，停止循环
                    isEnd = (recordList?.size ?: 0) < size

                    // 无数据时跳过本轮
                    if (recordList == null || recordList.isEmpty()) {
                        // A null or empty list always leaves isEnd true, since 0 is below size, so
                        // this continue ends the loop.
                        continue
                    }
                    // 组装数据
                    val body = JsonUtil.getJsonObject()
                    val ids = JSONArray()
                    val times = JSONArray()
                    for (record in recordList) {
                        ids.put(record.qrCodeId)
                        times.put(record.time)
                    }
                    JsonUtil.putValue(body, "qrcode_id", ids)
                    JsonUtil.putValue(body, "create_time", times)
                    JsonUtil.putValue(body, "sn", DeviceUtils.serialNumber)

                    // 请求上传
                    val response = apiService.uploadQRVisitRecord(
                        ApiUrls.uploadQRVisitRecordUrl(),
                        RequestBodyUtil.toDefaultRequestBody(body)
                    ).execute().body()
                    // A null body counts as a failure, the same as an unsuccessful response.
                    val uploadResult = response?.isSuccess() ?: false
                    Logger.logInfo("二维码验证记录上传响应 --------- $uploadResult")
                    // 接口上传成功后删除记录
                    if (uploadResult) {
                        val rowId = qrVisitRecordDao.delete(recordList.toMutableList<QrVisitRecord?>())
                        Logger.logInfo("二维码记录上传成功后删除 -------- $rowId")
                        // One decrement per record in the batch, matching the rows just deleted.
                        for (i in recordList.indices) {
                            RecordCleaner.qrVisitRecordManager.recordCount.decrementAndGet()
                        }
                        failureCount = 0
                        continue
                    }
                    // Example: with 7 records left and size 20, isEnd is true after the query. A
                    // failed upload then sets isEnd back to false while failureCount is 1, so the
                    // same 7 are read and sent again. A second failure makes failureCount 2 and
                    // ends the loop. A success ends it instead through continue, with isEnd still
                    // true.
                    failureCount++
                    // 连续两次上传失败，停止重试
                    isEnd = failureCount == 2
                }
            } catch (e: Exception) {
                Logger.logInfo("二维码记录上传错误 --- " + Log.getStackTraceString(e))
                // Any error ends the whole run. Batches already deleted stay deleted, and the
                // counter keeps the decrements made so far.
                CrashReport.postCatchedException(e)
            } finally {
                // 解锁状态
                RecordCleaner.qrVisitRecordManager.isUpload.set(false)
            }
        }
    }

    /**
     * Builds a JSON body with the device serial under sn and a content array holding one
     * buildPhotoJson entry per person, in list order.
     */
    inner class AvatarUploadBodyBuilder(
    ) : (List<PersonnelInfo>) -> RequestBody {

        override fun invoke(personList: List<PersonnelInfo>): RequestBody {
            val photoList = JSONArray()
            for (person in personList) {
                photoList.put(buildPhotoJson(person))
            }

            val body = JSONObject()
            JsonUtil.putValue(body, "sn", DeviceUtils.serialNumber)
            JsonUtil.putValue(body, "content", photoList)
            return RequestBodyUtil.toDefaultRequestBody(body)
        }

    }

    /**
     * The body builder is passed in from outside; because it is an inner class, creating one needs
     * an UploadRecordRepo instance.
     */
    class IrAvatarUploadTask(
        private val bodyBuilder: AvatarUploadBodyBuilder,
    ) {
        suspend fun run() {
            try {
                val personnelInfoDao = AppDatabase.getInstance(App.instance()).personnelInfoDao()
                val count = personnelInfoDao.getNotUploadCount()
                if (count == 0L) {
                    RecordCleaner.irAvatarRecordManager.recordCount.set(0)
                    return
                }
                // The Long count is narrowed to Int for the shared counter.
                RecordCleaner.irAvatarRecordManager.recordCount.addAndGet(count.toInt())
                val apiService = ApiClient.getInstance().service
                var start = 0
                val size = 4
                var isEnd = false
                // 批量上传
                var failureCount = 0
                // Works like the QR loop but with batches of 4. start stays 0, so each round
                // queries from offset 0 after the previous batch was marked uploaded.
                while (!isEnd) {
                    // 批量查询，每次只查询 size 条，注意，size 不能太大，避免查询时间过长
                    val userList = personnelInfoDao.getNotUploadedData(start, size)
                    // 如果刚好把数据查完了，停止循环
                    isEnd = (userList?.size ?: 0) < size

                    // 无数据时跳过本轮
                    if (userList == null || userList.isEmpty()) {
                        continue
                    }
                    // 请求上传对象
                    val call = apiService.postCall(
                        ApiUrls.uploadIRAvatarUrl(),
                        bodyBuilder.invoke(userList)
                    )
                    // 请求响应
                    val response = call?.execute()?.body()
                    // 接口上传成功后更新上传状态
                    if (response?.isSuccess() == true) {
                        for (person in userList) {
                            // Each person is marked uploaded and the counter drops by one, one row
                            // at a time.
                            personnelInfoDao.updateUploadEditState(person.userId, true)
                            RecordCleaner.irAvatarRecordManager.recordCount.decrementAndGet()
                        }
                        failureCount = 0
                        continue
                    }
                    failureCount++
                    // 连续失败两次，结束上传
                    isEnd = failureCount == 2
                }
                Logger.logInfo("红外头像上传完成 ---------- failureCount：$failureCount")
            } catch (e: Exception) {
                // Errors here are only logged, whereas the QR task also reports them to
                // CrashReport.
                Logger.logInfo("红外头像上传失败 ---------- " + Log.getStackTraceString(e))
            } finally {
                RecordCleaner.irAvatarRecordManager.isUpload.set(false)
            }
        }
    }
}
