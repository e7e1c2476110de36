package com.dratalin

import com.dratalin.repo.bean.ExcelData
import java.util.concurrent.atomic.AtomicReference

/**
 * 人脸图片下载进度回调
 *
 * 功能说明：
 * 1. 实现 UsbHelper.DownloadProgressListener 接口监听下载进度
 * 2. 下载完成后（progress >= 100）：
 *    - 更新 excelData 的人脸图片路径（可见光或红外光）
 *    - 将 excelData 加入同步队列
 *
 * 参数说明：
 * - excelData: Excel 数据对象，用于更新图片路径字段
 * - facePath: 下载到本地的人脸图片路径
 * - importHelper: ImportFaceHelper 实例，用于访问防重复路径和 importThread
 * - isIr: 标记是否为红外光图片（true=红外光，false=可见光）
 * - path: 用于防重复判断的路径
 * - usbHelper: 未使用
 * - usbFolder: 未使用
 *
 * 防重复机制：
 * - 仅当当前路径与上一次不同时才加入队列（importHelper.lastFacePath != path）
 *
 * 下载进度回调：
 * - 进度 < 100：继续下载
 * - 进度 >= 100：下载完成，执行数据更新和队列添加
 */
class FaceDownloadCallback(
    private val excelData: ExcelData,
    private val facePath: String,
    private val importHelper: ImportFaceHelper,
    private val isIr: AtomicReference<Boolean?>,
    private val path: String,
    usbHelper: UsbHelper,
    usbFolder: UsbFolder
) : UsbHelper.DownloadProgressListener {
    /**
     * Called repeatedly with rising progress; returning true on every call, including below 100,
     * lets the download continue.
     */
    override fun downloadProgress(progress: Int): Boolean {
        if (progress < 100) return true
        
        // 下载完成，更新 Excel 数据中的图片路径
        if (isIr.get() == true) {
            excelData.irFacePicturePath = facePath
        } else {
            excelData.facePicturePath = facePath
        }
        
        // ========== 防重复逻辑 ==========
        // 使用路径比较判断：如果当前路径与上一次不同，则添加到队列
        if (importHelper.lastFacePath != path) {
            importHelper.lastFacePath = path
            // If importThread is null, the record is dropped silently while
            // lastFacePath still advances.
            importHelper.importThread?.mExcelData?.offer(excelData)
        }
        return true
    }
}
