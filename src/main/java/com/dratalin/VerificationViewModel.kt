/*
 * Holds at most one QR-code handler, which startQRCodeDecode creates and stopQRCodeDecode
 * discards, and passes preview frames, face info and scanner key events to it. It combines two
 * database counts into one observable personnel total. Once a day, at a configured hour and only
 * while connected, it starts a background job that uploads the personnel count and then the device
 * IP. Each upload is retried once after five seconds.
 */
package com.dratalin

import android.app.Application
import android.view.KeyEvent
import com.dratalin.repo.bean.IdentificationConfig
import com.dratalin.repo.db.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.random.Random

class VerificationViewModel(application: Application) : AppBaseViewModel(application) {
    /**
     * When null, the forwarding methods below do nothing and analysisKeyEvent returns false.
     */
    internal var mHandlerQRCode: QRCodeHandler? = null

    /**
     * Added to the stranger count each time that count changes in queryPersonnelCount.
     */
    var personnelCount: Int = 0

    // smart mode is on when the stored confidence level is -3
    var isSmartMode: Boolean = SettingsHolder.confidenceLevel == -3f

    //人员数量
    val liveDataPersonnelCount: ObservableValue<Int> = ObservableValue()

    private var lastUploadDevInfoDay: Int = SettingsHolder.lastUploadDevInfoDay

    private var lastUploadDevIP: String = SettingsHolder.lastUploadDevIP

    /**
     * Tries at most twice. Old records are deleted and both counters reset only on success, so
     * after two failures they are kept.
     */
    private suspend fun uploadPersonnelCount() {
        val personnelUploader = PersonnelUploader()
        var result = personnelUploader.uploadPersonnelCount()
        if (!result) {
            delay(5000L)
            result = personnelUploader.uploadPersonnelCount()
        }
        if (result) {
            AppDatabase.getInstance(App.instance()).simpleRecordDao.deleteOldRecord()
            SettingsHolder.strangerIdentificationCount = 0
            SettingsHolder.qrCodeIdentificationCount = 0
        }
    }

    /**
     * Uses the address from IPRepo, falling back to NetworkUtils if it is blank. Nothing is sent
     * when the result is blank or equals the last uploaded IP. The new IP is stored in memory and
     * settings only after an upload succeeds.
     */
    private suspend fun uploadIP() {
        val ipRepo = IPRepo()
        var ip: String? = ipRepo.getNetIp()
        if (ip == null || ip.isBlank()) {
            ip = NetworkUtils.getIPAddress(true) ?: "";
        }
        if (ip == null || ip.isBlank()) {
            return
        }
        if (ip == lastUploadDevIP) return
        val end = ip
        var isSuccess = ipRepo.uploadIP(end);
        if (!isSuccess) {
            delay(5 * 1000L)
            isSuccess = ipRepo.uploadIP(end);
        }
        if (isSuccess) {
            lastUploadDevIP = end
            SettingsHolder.lastUploadDevIP = end
        }
    }


    fun attachFaceInfo(faceHelper: FaceHelper) {
        mHandlerQRCode?.attachFaceInfo(faceHelper)
    }
    fun previewData(bs:ByteArray){
        mHandlerQRCode?.processPreviewData(bs)
    }

    /**
     * 扫码枪的按键交给扫码处理（customProject 为 1 时的 ScanKeyPresenter）
     */
    fun analysisKeyEvent(event: KeyEvent?): Boolean {
        return (mHandlerQRCode as? ScanKeyQRCodePresenter)?.analysisKeyEvent(event) ?: false
    }
    fun queryPersonnelCount() {
        val database = AppDatabase.getInstance(getApplication())
        // Without stranger live data, neither source is added and the total never updates.
        val liveDataStranger = database.visitorInfoDao.getLiveDataCount() ?: return
        val liveDataH20 = database.personnelInfoDao().getTotalCount()

        liveDataPersonnelCount.addSource(liveDataH20, PersonnelCountSource(liveDataStranger, this))
        liveDataPersonnelCount.addSource(liveDataStranger, object : ValueObserver<Int?> {
            override fun onChanged(value: Int?) {
                liveDataPersonnelCount.value = (value ?: 0) + personnelCount
            }
        })
    }

    fun startQRCodeDecode(config: IdentificationConfig, callback: QRCodeCallback) {
        // An existing handler is reused, so a new config or callback has no effect until
        // stopQRCodeDecode clears it.
        if (mHandlerQRCode == null) {
            mHandlerQRCode = QRCodeHandler.getHandleQRCodeInstance(config, callback)
        }
        mHandlerQRCode?.startQRCodeDecode()
    }

    fun stopQRCodeDecode() {
        mHandlerQRCode?.stopQRCodeDecode()
        mHandlerQRCode = null
    }

    fun uploadDeviceInfo(day: Int, hour: Int) {
        if (!NetworkUtils.isConnected(App.instance())) {
            return
        }
        // Example: if the last day is 11 and a call arrives on day 12 at the upload hour, the
        // upload runs and day 12 is saved, so later calls that day skip it. The day is saved
        // before the upload, so a failed upload is not retried that day.
        if (day != lastUploadDevInfoDay && hour == DeviceConfig.DEVICE_UPLOAD_INFO_HOUR) {
            lastUploadDevInfoDay = day
            SettingsHolder.lastUploadDevInfoDay = lastUploadDevInfoDay
            AppScope.launch(Dispatchers.IO) {
                // Waits between 10 ms and just under 300000 ms (five minutes) before uploading.
                val delayTime = Random.nextLong(10L, 300000L)
                delay(delayTime)
                uploadPersonnelCount()
                uploadIP()
            }
        }
    }
}
