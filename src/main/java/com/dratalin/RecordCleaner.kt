/*
 * Keeps local record photo folders bounded and starts uploads of stored records. Four lazily
 * created RecordManager objects in the companion each hold an upload flag and a record count for
 * one record kind; uploadHistoryRecord reads these and sets the flag before calling the matching
 * EditDataUploader method. The delete methods list a folder, sort the names ascending, and remove
 * the leading names once the count passes a limit, so the names that sort last survive. Each
 * delete step catches and logs its own exceptions, and each method logs its elapsed time.
 */
package com.dratalin

import android.util.Log
import com.dratalin.repo.bean.RecordManager
import java.io.File

/**
 * 通行记录管理工具
 */
class RecordCleaner {

    /**
     * Each manager is created on first access and then shared by every caller of the companion, so
     * its flag and count persist across calls.
     */
    companion object {
        /**二维码记录*/
        private val qrVisitRecordManagerLazy = lazy { RecordManager() }
        val qrVisitRecordManager: RecordManager by qrVisitRecordManagerLazy

        /**识别记录*/
        private val verificationRecordManagerLazy = lazy { RecordManager() }
        val verificationRecordManager: RecordManager by verificationRecordManagerLazy

        /**头像记录*/
        private val irAvatarRecordManagerLazy = lazy { RecordManager() }
        val irAvatarRecordManager: RecordManager by irAvatarRecordManagerLazy

        /**访客证记录*/
        private val visitorRecordManagerLazy = lazy { RecordManager() }
        val visitorRecordManager: RecordManager by visitorRecordManagerLazy

        /**
         *  清理一些过期的照片
         */
        fun clearUpExpiredPhoto() {
            // Uses each method's default limit: QR visit 2000, verification 10000, visitor 5000;
            // the IR avatar manager's files are not touched here.
            deleteExpiredQRVisitRecordImage()
            deleteExpiredVerificationRecordImage()
            deleteExpiredVisitorRecordImage()
        }

        /**
         * 判断剩余空间是否足够存储
         */
        fun noSpaceDeleteExpiredRecordImage(maxSize: Int = 512000): Boolean {
            // Only forwards maxSize (default 512000) to LogoConfig.canStored and returns its
            // answer; no files are deleted here.
            return LogoConfig.canStored(maxSize)
        }

        /**
         * 上传记录
         * @param isImmediately 是否要立即要求上传
         */
        fun uploadHistoryRecord(isImmediately: Boolean = false) {
            // Without a network connection, or with a blank sync address, nothing is sent and no
            // flag changes.
            if (!NetworkUtils.isConnected(App.instance())) {
                return
            }
            if (AppConfig.serverSynAddress.isBlank()) return
            val uploader = EditDataUploader()
            //二维码访客记录
            val vqr = qrVisitRecordManager
            Logger.logInfo(
                "二维码访客记录状态 ------- ${vqr.isUpload.get()}  ${
                    vqr.recordCount.get()
                }"
            )
            // Uploads when forced, or when this manager has no upload flagged and counts at least
            // one record; e.g. flag false with count 3 uploads, while flag true with count 3
            // skips.
            if (isImmediately || (!vqr.isUpload.get() && vqr.recordCount.get() > 0)) {
                // The flag is set before the upload starts, so later calls skip this manager while
                // it stays true, unless isImmediately is passed.
                vqr.isUpload.set(true)
                uploader.uploadDBQRVisitRecord()
            }
            //识别记录
            val vr = verificationRecordManager
            Logger.logInfo(
                "识别记录状态 ------- ${vr.isUpload.get()}  ${
                    vr.recordCount.get()
                }"
            )
            if (isImmediately || (!vr.isUpload.get() && vr.recordCount.get() > 0)) {
                vr.isUpload.set(true)
                uploader.uploadDBVerificationRecord()
            }
            //红外头像
            val ir = irAvatarRecordManager
            Logger.logInfo(
                "红外头像记录 ------- ${ir.isUpload.get()}  ${
                    ir.recordCount.get()
                }"
            )
            if (isImmediately || (!ir.isUpload.get() && ir.recordCount.get() > 0)) {
                ir.isUpload.set(true)
                uploader.uploadDBIRAvatarData()
            }
            //访客人证记录
            val v = visitorRecordManager
            Logger.logInfo(
                "访客人证记录 ------- ${v.isUpload.get()}  ${
                    v.recordCount.get()
                }"
            )
            if (isImmediately || (!v.isUpload.get() && v.recordCount.get() > 0)) {
                v.isUpload.set(true)
                uploader.uploadDBVisitorRecord()
            }
        }

        /**
         *  删除过期照片
         * @param recordCount 照片数超过此值时，删除排序靠前的照片
         */
        fun deleteExpiredVisitorRecordImage(recordCount: Int = 5000) {
            var startTime = System.currentTimeMillis()

            //删除比对照
            try {
                val file = File(LogoConfig.IDVisitorIdentifyPhotos)
                val names = file.list()
                if (names != null) {
                    // Nothing is removed until the folder holds more than recordCount entries;
                    // sorting uses plain string order, so the leading names are the ones that sort
                    // first.
                    if (names.size > recordCount) {
                        //删除排序靠前的照片
                        names.sort()
                        var deleteCount = 0
                        for (str in names) {
                            // Deletes exactly the first size - recordCount names; e.g. 5003 names
                            // with limit 5000 deletes indices 0 to 2 and keeps 5000.
                            if (deleteCount < names.size - recordCount) {
                                // The name is appended straight to the directory string, so the
                                // path is only correct when that string ends with a separator.
                                FileUtils.deleteFile(File("${LogoConfig.IDVisitorIdentifyPhotos}$str"))
                            }
                            deleteCount += 1
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.logError("异常: ${Log.getStackTraceString(e)}")
            }

            //删除身份证照
            try {
                val file = File(LogoConfig.IDVisitorIDPhotos)
                val names = file.list()
                // A null listing returns from the whole method, so the timing log at the end is
                // not written.
                if (names == null) return
                if (names.size > recordCount) {
                    //删除排序靠前的照片（保留第一张）
                    names.sort()
                    var deleteCount = 0
                    for (str in names) {
                        // Index 0 is always kept, and indices 1 up to size - recordCount inclusive
                        // are deleted; e.g. 5003 names with limit 5000 deletes indices 1 to 3,
                        // leaving 5000 files including the first.
                        if (deleteCount <= names.size - recordCount && deleteCount != 0) {
                            FileUtils.deleteFile(File("${LogoConfig.IDVisitorIDPhotos}$str"))
                        }
                        deleteCount += 1
                    }
                }
            } catch (e: Exception) {
                Logger.logInfo("异常: ${Log.getStackTraceString(e)}")
            }

            Logger.logInfo("耗时 deleteExpiredVisitorRecordImage : ${System.currentTimeMillis() - startTime}")
        }

        /**
         *  删除过期图片
         * @param recordCount 照片数超过此值时，删除排序靠前的照片
         */
        fun deleteExpiredVerificationRecordImage(
            recordCount: Int = 10000
        ) {
            var startTime = System.currentTimeMillis()

            //照片
            try {
                // Stranger pictures and verification pictures share one recordCount limit but are
                // trimmed independently; an exception in this folder still lets the second folder
                // run.
                val file = File(LogoConfig.strangerPictureDirectory)
                val vNames = file.list()
                if (vNames != null) {
                    if (vNames.size > recordCount) {
                        //删除排序靠前的照片
                        vNames.sort()
                        var deleteCount = 0
                        for (str in vNames) {
                            if (deleteCount < vNames.size - recordCount) FileUtils.deleteFile(File("${LogoConfig.strangerPictureDirectory}$str"))
                            deleteCount += 1
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.logError("异常: ${Log.getStackTraceString(e)}")
            }

            //大图
            try {
                val file = File(LogoConfig.verificationPictureDirectory)
                val bNames = file.list()
                if (bNames == null) return
                // With recordCount 0 or less, the size > 1 check still leaves a single-file folder
                // alone.
                if (bNames.size > recordCount && bNames.size > 1) {
                    //删除排序靠前的照片（保留第一张）
                    bNames.sort()
                    var deleteCount = 0
                    for (str in bNames) {
                        // Follows the same first-name-kept rule as the ID photos; e.g. 10004 names
                        // with limit 10000 deletes indices 1 to 4.
                        if (deleteCount <= bNames.size - recordCount && deleteCount != 0) {
                            FileUtils.deleteFile(File("${LogoConfig.verificationPictureDirectory}$str"))
                        }
                        deleteCount += 1
                    }
                }
            } catch (e: Exception) {
                Logger.logError("异常: ${Log.getStackTraceString(e)}")
            }
            Logger.logInfo("耗时 deleteExpiredVerificationRecordImage : ${System.currentTimeMillis() - startTime}")
        }

        /**
         *  删除过期图片
         * @param recordCount 照片数超过此值时，删除排序靠前的照片
         */
        fun deleteExpiredQRVisitRecordImage(
            recordCount: Int = 2000
        ) {
            var startTime = System.currentTimeMillis()

            //大图
            try {
                val file = File(LogoConfig.visitorQRCodePhotoDirectory)
                val images = file.list() ?: return
                if (images.size > recordCount) {
                    //删除排序靠前的照片
                    images.sort()
                    var deleteCount = 0
                    for (str in images) {
                        // Deletes the first size - recordCount sorted names; e.g. 2010 images with
                        // limit 2000 removes indices 0 to 9.
                        if (deleteCount < images.size - recordCount) {
                            FileUtils.deleteFile(File("${LogoConfig.visitorQRCodePhotoDirectory}$str"))
                        }
                        deleteCount += 1
                    }
                }
            } catch (e: Exception) {
                Logger.logInfo("异常: ${Log.getStackTraceString(e)}")
            }
            Logger.logInfo("耗时 deleteExpiredQRVisitRecordImage: ${System.currentTimeMillis() - startTime}")
        }
    }
}
