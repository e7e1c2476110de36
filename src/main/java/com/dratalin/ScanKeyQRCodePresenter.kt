/*
 * Turns scanned QR strings into visitor verification results. The QRCodeDecoder built by
 * startQRCodeDecode reports each value to handleScanValue, which rejects a disabled device, quick
 * repeats, malformed payloads and out-of-window codes with numbered failures to the optional
 * callback. On success it raises isCapturing so that processPreviewData keeps the next camera
 * frame, waits up to 500 ms for it and uses it as the avatar. It then saves and uploads a visit
 * record on the IO dispatcher. previewData is written by the preview caller and read by the scan
 * path.
 */
package com.dratalin

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import android.view.KeyEvent
import com.dratalin.DeviceUtils.DeviceHelper
import com.dratalin.repo.bean.IdentificationConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class ScanKeyQRCodePresenter(
    private val context: Context,
    private val config: IdentificationConfig,
    private val mView: QRCodeCallback? = null
) : QRCodeHandler {
    @Volatile
    private var previewData: ByteArray? = null  //实时的预览数据
    /**
     * Null until startQRCodeDecode runs and again after stopQRCodeDecode, so analysisKeyEvent
     * returns false while stopped.
     */
    private var decoder: QRCodeDecoder? = null
    private var lastVerifyTime: Long = 0L
    private var lastPassValue: String = ""

    private val isCapturing: AtomicBoolean = AtomicBoolean(false)

    private val mScanKeyListener by lazy {
        object : QRCodeDecoder.ScanListener {
            override fun onScanValue(value: String) {
                handleScanValue(value)
                Logger.logInfo("二维码数据：$value")
            }
        }
    }

    private fun handleScanValue(value: String) {
        if (config.isDisableDevice) {
            mView?.onDeviceDisable()
            return
        }
        // The same non-empty value within identifyInterval ms of the last accepted one is dropped.
        // With an interval of 3000, scans at 1000 and 2500 make the second one ignored, while a
        // scan at 4100 is taken. Dropped scans do not move the window.
        val increasing =
            lastPassValue.isNotEmpty() && lastPassValue == value && System.currentTimeMillis() - lastVerifyTime < config.identifyInterval
        if (increasing) {
            Logger.logInfo("二维码连续识别 -------- ")
            return
        }
        // These are stored before any validation, so a blank or undecodable value also starts a
        // repeat window.
        lastPassValue = value
        lastVerifyTime = System.currentTimeMillis()
        if (value.isBlank()) {
            val qrMessage = App.AppContext.instance().getString(R.string.h0)
            mView?.qrVerificationFailure(111, qrMessage)
            return
        }
        // Invalid Base64 becomes an empty string, which fails the separator check below and
        // reports code 111.
        val message = try { String(Base64.decode(value, Base64.DEFAULT)) } catch (e: IllegalArgumentException) { "" }
        if (!message.contains("##")) {
            val qrMessage = App.AppContext.instance().getString(R.string.h0)
            mView?.qrVerificationFailure(111, qrMessage)
            return
        }
        // Fields in order are name, begin second, end second, id and face data. A missing or
        // non-numeric bound becomes -1, meaning unbounded, so "Ann##100" gives begin 100, end -1
        // and id "".
        val msgList: List<String> = message.split("##")
        val name: String? = msgList.getOrNull(0)
        val beginCode: Long = msgList.getOrNull(1)?.toLongOrNull() ?: -1
        val endCode: Long = msgList.getOrNull(2)?.toLongOrNull() ?: -1
        val qrCodeId: String = msgList.getOrNull(3) ?: ""
        val faceBase64: String? = msgList.getOrNull(4)
        if (!config.isIdentifyQR) {
            mView?.qrVerificationFailure(114, context.getString(R.string.r8))
            return
        }
        //当前时间戳,秒
        val curTimeSecond: Long = DeviceHelper.getSecondTimestamp()
        // Both bounds are inclusive: with begin 100 and end 200, times 100 to 200 pass, and 99 or
        // 201 fail with code 101.
        val timeValidity: Boolean = when {
            beginCode != -1L && curTimeSecond < beginCode -> false
            endCode != -1L && curTimeSecond > endCode -> false
            else -> true
        }
        if (!timeValidity) {
            mView?.qrVerificationFailure(101, context.getString(R.string.h1))
            return
        }
        isCapturing.set(true)
        val timeCurrentTimeMillis: Long = System.currentTimeMillis()
        // Spins on the calling thread with no sleep, logging each pass, until a frame arrives or
        // 500 ms have elapsed.
        while (true) {
            if (previewData != null) {
                break
            }
            if ((System.currentTimeMillis() - timeCurrentTimeMillis) >= 500) {
                break
            }
            Logger.logInfo("等待一下图片")
        }
        // If no frame arrived, null is handed to BitmapUtils as is.
        val resultImage: Bitmap? = previewData.let {
            BitmapUtils.getBitmapToBytes(
                it,
                CameraConfig.getInstance().visibleLightWidth,
                CameraConfig.getInstance().visibleLightHeight
            )
        }
        val record = QrVisitRecord(-1, curTimeSecond)
        qrVisitSuccess(record, name, resultImage)
        // Clearing the frame makes the next accepted scan wait for a fresh one.
        previewData = null
    }

    fun analysisKeyEvent(event: KeyEvent?): Boolean {
        return decoder?.analysisKeyEvent(event) ?: false
    }

    override fun processPreviewData(data: ByteArray) {
        // Frames are kept only while capturing, and each new frame overwrites the previous one.
        if (isCapturing.get()) {
            previewData = data
        }
    }

    override fun startQRCodeDecode() {
        // Calling start again keeps the existing decoder.
        if (decoder == null) {
            decoder = QRCodeDecoder(mScanKeyListener)
        }
    }

    override fun stopQRCodeDecode() {
        decoder = null
    }

    private fun qrVisitSuccess(record: QrVisitRecord, name: String?, resultImage: Bitmap?) {
        val faceInfo = FaceHelper(5, config.identifySuccessVoice ?: "")
        faceInfo.name =  name ?: context.getString(R.string.h5)
        faceInfo.avatarBitmap = resultImage
        // Success is reported on the calling thread right away, before the image is rotated, saved
        // or uploaded.
        mView?.qrVerificationSuccess(faceInfo, 2)
        AppScope.launch(Dispatchers.IO) {
            val bitmap = BitmapUtils.rotateBitmap(resultImage, CameraConfig.getInstance().vlOrientation.toFloat())
            bitmap?.let {
                val byteSize: Int = it.allocationByteCount
                // The image is saved only when RecordCleaner returns true for the bitmap's byte
                // size.
                if (RecordCleaner.noSpaceDeleteExpiredRecordImage(byteSize)) {
                    val path: String = DatabaseConfig.getVisitorQRCodePhotoPath(record.qrCodeId)
                    // verifyImage is set only if the file was written, and the record is uploaded
                    // either way.
                    if (FileUtils.saveBitmap(path, it)) {
                        record.verifyImage = path
                    }
                }
            }
            RecordUploader().uploadQRVisitRecord(record)
        }
    }
}
