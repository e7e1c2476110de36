/*
 * Serves commands from a PC link as the DeviceCallback registered with DeviceResponder. Each
 * command becomes a personnel, settings, network or record operation and is answered using the
 * request's serial. One shared instance is created lazily: init registers it with the SDK and
 * starts a self-rescheduling link check, and unInit stops both. Record uploads take two steps: a
 * read request sends one stored record and remembers it, and the matching response callback
 * deletes that record and its image only on success. Online authorization blocks on a one-slot
 * queue that uploadAuthorizationData fills.
 */
package com.dratalin

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import com.dratalin.DeviceConfig.Companion.accessor
import com.dratalin.repo.bean.PersonnelInfoBean
import com.dratalin.repo.bean.SettingConfig
import com.dratalin.repo.bean.WSDelMultiResult
import com.dratalin.repo.db.AppDatabase
import com.dratalin.tcpudp.bean.AuthorizationInfo
import com.dratalin.tcpudp.bean.NetConfig
import com.dratalin.tcpudp.bean.PersonInfo
import com.dratalin.tcpudp.bean.RecordInfo
import com.tencent.bugly.crashreport.CrashReport
import java.io.File
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeviceCommandHandler : DeviceCallback {

    companion object InstanceAccessor {

        @Volatile
        private var sInstance: DeviceCommandHandler? = null

        /**
         * Holds -1 until the link check first loads the value from settings; after that the cached
         * value is reused, so later settings changes are not picked up.
         */
        var deviceCMType: Int = -1

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the re-check inside synchronized keeps two racing callers from both creating one.
         */
        fun getInstance(): DeviceCommandHandler {
            return sInstance ?: synchronized(this) {
                sInstance ?: DeviceCommandHandler().also { sInstance = it }
            }
        }

        /**
         * Uninitializes the current instance before dropping it, so the next getInstance returns a
         * fresh handler that needs init again.
         */
        fun release() {
            sInstance?.unInit()
            sInstance = null
        }

    }

    /**
     * The verification record sent in the last onGetRecords reply, kept until the PC confirms it
     * so it can then be deleted; it is cleared when TCP is offline.
     */
    private var pendingVerificationInfo: VerificationInfo? = null

    /**
     * The infrared avatar counterpart of pendingVerificationInfo, confirmed by
     * onUploadInfraredPictureResponse.
     */
    private var pendingIrAvatarRecord: IrAvatarInfo? = null

    /**
     * Epoch milliseconds at which the last personnel upload was started, used for the 20-second
     * spacing in onUploadFaceInfo.
     */
    private var lastUploadTime: Long = 0

    private var sdkInitialized = false

    /**
     * Capacity 1: offer drops a new item while one is waiting, and take blocks until an item
     * arrives.
     */
    private val authorizationQueue = LinkedBlockingQueue<AuthorizationInfo>(1)

    // Periodically checks the TCP/UDP links and reconnects them while TCP mode is active
    val mCheckTcpAndUpdStatusRunnable: Runnable by lazy {
        // While TCP mode is on and the network is up, the runnable reconnects any offline client
        // and reposts itself, every 10 s by default. Otherwise it removes its own pending posts,
        // which ends the loop until scheduleTcpCheck is called again.
        Runnable {
            if (deviceCMType == -1) {
                deviceCMType = SettingsHolder.settings.deviceCMType
            }
            if (AlgorithmSettings.useTcpConnect(deviceCMType) && NetworkUtils.isConnected(App.instance())) {
                if (!TcpClient.instance().isOnline()) {
                    Logger.logError("tcp 检测到离线 ")
                    TcpClient.instance().reconnection()

                }
                if (!UdpClient.instance().isOnline()) {
                    Logger.logError("udp 检测到离线")
                    UdpClient.instance().reconnection()
                }
                scheduleTcpCheck()
            } else {
                AppHandlerHolder.instance.removeCallback(mCheckTcpAndUpdStatusRunnable)
            }
        }
    }

    override fun ErrorNotify(errorCode: String?, message: String?) {
        Logger.logInfo("tcp udp 错误 -------- $errorCode --- $message")
    }

    /**
     * Sends one stored verification record to the PC as JSON. The DAO is asked for a page with
     * arguments 0 and 1, and the first element is taken. An empty string reply means there are no
     * records. When TCP is offline no reply is sent at all. SimpleDateFormat.parse throws if
     * record.date does not match the pattern.
     */
    fun sendVerificationRecord(serial: Byte) {
        if (TcpClient.instance().isOnline()) {
            val record =
                AppDatabase.getInstance(App.instance()).getVerificationRecordDao().getVerificationRecord(
                    0, 1
                )?.getOrNull(0)
            if (record == null) {
                DeviceResponder.instance().responseString(serial)
                return
            }
            val info = RecordInfo().apply {
                sn = DeviceUtils.serialNumber
                // For example, a stored id "DL0005" is sent as "F1000001"; any other id, including
                // null, is sent unchanged.
                userId = if (record.userId?.startsWith("DL") == true) {
                    "F1000001"
                } else {
                    record.userId
                }
                recog_time =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(record.date).time
                // The face image is Base64-encoded and then URL-encoded as UTF-8, so characters
                // such as '+' and '/' become percent escapes.
                photo = URLEncoder.encode(FileUtils.getBase64ByFilePath(File(record.faceImage)), "utf-8")
            }
            pendingVerificationInfo = record
            DeviceResponder.instance().responseString(serial, App.instance().gson.toJson(info))
        } else {
            pendingVerificationInfo = null
        }
    }

    /**
     * True only after init has run and the SDK reports the PC side online.
     */
    fun checkTcpIsOnLine(): Boolean {
        return sdkInitialized && DeviceResponder.instance().pcIsOnLine()
    }

    /**
     * The check loop is scheduled after initSdk, and the flag is set last, so checkTcpIsOnLine
     * stays false until both steps are done.
     */
    fun init() {
        DeviceResponder.instance().initSdk(this)
        this.scheduleTcpCheck()
        sdkInitialized = true
    }

    /**
     * Visitors go through addVisitor and everyone else through addPersonnel; a return of 0 counts
     * as success. endSynData and the single reply both run in finally, so an exception still
     * closes the sync bracket and answers with failure, because result stays false.
     */
    override fun onAddBWLsit(info: PersonInfo?, serial: Byte?) {
        Logger.logInfo("增加人员信息 -------- $info ")
        if (info == null) {
            DeviceResponder.instance().responseFailure(serial)
            return
        }
        var result = false
        try {
            PersonnelDataHelper.personnelManager.startSynData()
            result = if (info.isIDCardVisitor) {
                val userId = info.userID ?: ""
                PersonnelDataHelper.personnelManager.addVisitor(
                    VisitorInfo(
                        userId,
                        info.name,
                        info.id_number,
                        info.id_valid,
                        info.TYPE.toString()
                    )
                ) == 0
            } else {
                val personnelInfoBean = PersonnelInfoBean(
                    info.userID.toString(),
                    info.name ?: "",
                    info.card_no ?: "",
                    info.id_valid,
                    info.photo ?: "",
                    info.inf_photo ?: "",
                    info.TYPE,
                    info.confidence_level,
                    info.valid_cycle,
                    info.id_number
                )
                PersonnelDataHelper.personnelManager.addPersonnel(personnelInfoBean) == 0
            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            Logger.logError("tcp 添加用户异常 --------- ${Log.getStackTraceString(e)}")
        } finally {
            PersonnelDataHelper.personnelManager.endSynData()
            if (result) {
                DeviceResponder.instance().responseSuccess(serial)
            } else {
                DeviceResponder.instance().responseFailure(serial)
            }
        }
    }

    /**
     * The success reply is sent only after checkUpdate returns.
     */
    override fun onCheckUpdate(serial: Byte?) {
        UpdateConfigHelper.checkUpdate()
        DeviceResponder.instance().responseSuccess(serial)
    }

    /**
     * The state chooses between the open-door and close-door local broadcasts, and the reply is
     * always success.
     */
    override fun onCtrlRelayOnline(relay: Int, state: Boolean, serial: Byte?) {
        Logger.logInfo("控制继电器状态 -------- $state")
        LocalBroadcaster.getInstance(App.instance()).sendBroadcast(
            Intent(if (state) accessor.OPEN_DOOR_ACTION else accessor.CLOSE_DOOR_ACTION)
        )
        DeviceResponder.instance().responseSuccess(serial)
    }

    override fun onDelBAll(serial: Byte?) {
        Logger.logInfo("删除全部黑名单 -------- ")
        DeviceResponder.instance().responseSuccess(serial)
    }

    /**
     * A null or blank id is rejected with the data-error code before the personnel manager is
     * touched.
     */
    override fun onDelBWOne(userId: String?, serial: Byte?) {
        Logger.logInfo("删除一条人员信息 -------- $userId")
        if (userId.isNullOrBlank()) {
            DeviceResponder.instance()
                .responseFailure(serial, accessor.TCP_DETA_OR_MSG_ERROR_CODE)
            return
        }
        var result = false
        try {
            PersonnelDataHelper.personnelManager.startSynData()
            result = PersonnelDataHelper.personnelManager.deletePersonnel(userId) == 0
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            Logger.logInfo("删除人员异常 ----- ${Log.getStackTraceString(e)}")
        } finally {
            PersonnelDataHelper.personnelManager.endSynData()
            if (result) {
                DeviceResponder.instance().responseSuccess(serial)
            } else {
                DeviceResponder.instance().responseFailure(serial)
            }
        }
    }

    /**
     * The ids are split on commas, so "a,b" deletes ["a","b"]. A null ids yields a null list and
     * the code-3 result. An empty string splits to [""], which is not empty, so it still reaches
     * deleteMultiPersonnel.
     */
    override fun onDelMultiUser(ids: String?, serial: Byte?) {
        Logger.logInfo("批量删除人员 ------- $ids")
        val deleteList = ids?.split(",")
        val response = if (!deleteList.isNullOrEmpty()) {
            PersonnelDataHelper.personnelManager.deleteMultiPersonnel(deleteList)
        } else {
            WSDelMultiResult("delMultiUserRet", 3, App.instance().getString(R.string.dp))
        }
        DeviceResponder.instance().responseString(serial, App.instance().gson.toJson(response))
    }

    /**
     * result starts as true, but the call's return value replaces it, and an exception forces it
     * to false before finally replies.
     */
    override fun onDelWAll(serial: Byte?) {
        Logger.logInfo("删除全部白名单 -------- ")
        var result = true
        try {
            PersonnelDataHelper.personnelManager.startSynData()
            result = PersonnelDataHelper.personnelManager.deleteAllPersonnelData()
        } catch (e: Exception) {
            result = false
            CrashReport.postCatchedException(e)
            Logger.logError("删除全部白名单异常 ------ ${Log.getStackTraceString(e)}")
        } finally {
            PersonnelDataHelper.personnelManager.endSynData()
            if (result) {
                DeviceResponder.instance().responseSuccess(serial)
            } else {
                DeviceResponder.instance().responseFailure(serial)
            }
        }
    }

    /**
     * A null serial gets no reply, because sendVerificationRecord needs a non-null serial.
     */
    override fun onGetRecords(serial: Byte?) {
        Logger.logInfo("读取全部通行记录 --------")
        if (serial == null) {
            return
        }
        sendVerificationRecord(serial)
    }

    /**
     * On success the pending row and its face image are deleted, so the next onGetRecords sends a
     * different record. On failure the pending record is kept, and the DAO can return it again.
     * The requestId is acknowledged in both cases.
     */
    override fun onGetRecordsResponse(rp: UploadResponse?) {
        Logger.logInfo("上一条记录上传结果：${rp?.success} --- ${rp?.requestId} --- $pendingVerificationInfo -- ")
        if (rp?.success == true) {
            Logger.logInfo("上一条记录上传成功 -------- ")
            pendingVerificationInfo?.let { info ->
                AppDatabase.getInstance(App.instance()).getVerificationRecordDao().delete(info)
                FileUtils.deleteFile(File(info.faceImage))
                pendingVerificationInfo = null
            }
        }
        DeviceResponder.instance().responseSuccess(rp?.requestId)
    }

    /**
     * Modification reuses the add path, so the same return-code and reply rules apply.
     */
    override fun onModifyBWList(info: PersonInfo?, serial: Byte?) {
        Logger.logInfo("修改人员信息 -------- $info")
        onAddBWLsit(info, serial)
    }

    /**
     * The broadcast triggers a capture elsewhere, and take then blocks this callback thread until
     * uploadAuthorizationData offers data. An item left over from an earlier offer is returned
     * immediately.
     */
    override fun onOnlineAuthorization(serial: Byte?) {
        Logger.logInfo("授权 ---  PC通知在线设备授权 -------- ")
        LocalBroadcaster.getInstance(App.instance())
            .sendBroadcast(Intent("action_online_authorization"))
        val authorization = authorizationQueue.take()
        DeviceResponder.instance().responseString(serial, App.instance().gson.toJson(authorization))
    }

    /**
     * The reply is sent before rebooting so it can leave the device first.
     */
    override fun onReboot(serial: Byte?) {
        DeviceResponder.instance().responseSuccess(serial)
        UpdateConfigHelper.reboot()
    }

    /**
     * Null path or digest are passed on as empty strings.
     */
    override fun onSetAd(path: String?, digest: String?, serial: Byte?) {
        UpdateConfigHelper.setAd(path ?: "", digest ?: "")
        DeviceResponder.instance().responseSuccess(serial)
    }

    /**
     * Null domain or api become empty strings before they are stored.
     */
    override fun onSetHttpAddress(domain: String?, api: String?, serial: Byte?) {
        UpdateConfigHelper.setSynServiceAddress(domain ?: "", api ?: "")
        DeviceResponder.instance().responseSuccess(serial)
    }

    /**
     * Checks run in order: a null serial returns with no reply, a null config fails with the
     * protection-data code, and a MAC that differs from the stored one returns silently. IP,
     * gateway and mask are then validated in turn, followed by the connection type. Success is
     * replied before the new settings are applied, and they are applied on the main thread only
     * when something changed.
     */
    @SuppressLint("CheckResult")
    override fun onSetIp(ipInfo: NetConfig?, serial: Byte?) {
        Logger.logInfo("设置设备网络参数  -------- ip ${ipInfo?.IP} mask ${ipInfo?.mask} gateWay ${ipInfo?.gateway} mac ${ipInfo?.MAC}")
        if (serial == null) {
            return
        }
        if (ipInfo == null) {
            DeviceResponder.instance()
                .responseFailure(serial, accessor.TCP_GET_PROTECTION_DATA_CODE)
            return
        }
        if (ipInfo.MAC != SettingsHolder.settings.macAddress) {
            Logger.logInfo("mac 地址对应不上 ------ ${ipInfo.MAC}   ${SettingsHolder.settings.macAddress}")
            return
        }
        val ipAddress = ipInfo.IP
        if (!NetworkUtils.checkNetworkParams(ipAddress)) {
            DeviceResponder.instance().responseFailure(serial)
            return
        }
        val gateway = ipInfo.gateway
        if (!NetworkUtils.checkNetworkParams(gateway)) {
            DeviceResponder.instance().responseFailure(serial)
            return
        }
        val smMask = ipInfo.mask
        if (!NetworkUtils.checkNetworkParams(smMask)) {
            DeviceResponder.instance().responseFailure(serial)
            return
        }
        // A connection type of 0 rejects the request before anything is saved.
        if (IpMaskUtils.networkConnectedType == 0) {
            DeviceResponder.instance().responseFailure(serial)
            return
        }
        val changed = saveNetworkConfig(ipAddress, gateway, smMask)
        DeviceResponder.instance().responseSuccess(serial)
        if (!changed) {
            return
        }
        AppScope.launch(Dispatchers.Main) {
            applyNetworkConfig(ipAddress, smMask, gateway)
        }
    }

    /**
     * The device serial is appended to the given URL: for example, "abc/" with serial "SN01" gives
     * "abc/SN01". The change broadcast fires only when the stored value differs.
     */
    override fun onSetLiveUrl(url: String?, serial: Byte?) {
        Logger.logInfo("udp live url : $url")
        if (url.isNullOrBlank()) {
            DeviceResponder.instance().responseFailure(serial)
            return
        }
        val newLiveUrl = "$url${DeviceUtils.serialNumber}"
        if (SettingsHolder.settings.liveUrl != newLiveUrl) {
            SettingsHolder.settings.liveUrl = newLiveUrl
            LocalBroadcaster.getInstance(App.instance())
                .sendBroadcast(Intent(accessor.CHANGE_LIVE_URL))
        }
        DeviceResponder.instance().responseSuccess(serial)
    }

    /**
     * The verification screen receives both the delay and the continued flag, while the settings
     * screen receives only the delay; both values are then persisted.
     */
    override fun onSetRelayTime(relay: Int, continued: Boolean, delay: Int, serial: Byte?) {
        Logger.logInfo("设置开门延时时间 -------- $delay")
        BaseVerificationFragment.mSettingConfigLiveData.postValue(
            SettingConfig(openDoorDelay = delay, mIsContinued = continued)
        )
        SettingViewModel.instance.liveDataUpdateSetting?.postValue(SettingConfig(openDoorDelay = delay))
        SettingsHolder.settings.openDoorDelay = delay
        SettingsHolder.settings.isContinued = continued
        DeviceResponder.instance().responseSuccess(serial)
    }

    override fun onSetThreshold(threshold: Int, serial: Byte?) {
        Logger.logInfo("设置置信度 -------- $threshold")
        // A threshold of 0 maps to -2f, and any other value is used as a float, so 80 becomes 80f.
        // The update is posted and stored only when it differs from the current level.
        val threshold1 = if (threshold == 0) -2f else threshold.toFloat()
        if (threshold1 != SettingsHolder.settings.confidenceLevel) {
            val config = SettingConfig(identifyLevel = threshold1)
            BaseVerificationFragment.mSettingConfigLiveData.postValue(config)
            SettingViewModel.instance.liveDataUpdateSetting?.postValue(config)
            SettingsHolder.settings.confidenceLevel = threshold1
        }
        DeviceResponder.instance().responseSuccess(serial)
    }

    /**
     * Unlike the other settings handlers, this one persists through PreferenceStore under its own
     * key instead of SettingsHolder.
     */
    override fun onSetVerifyTimeout(time: Int, serial: Byte?) {
        Logger.logInfo("设置人脸验证超时时间 -------- $time")
        val config = SettingConfig(identifyInterval = time)
        BaseVerificationFragment.mSettingConfigLiveData.postValue(config)
        SettingViewModel.instance.liveDataUpdateSetting?.postValue(config)
        PreferenceStore.putInt("key_identification_interval", time)
        DeviceResponder.instance().responseSuccess(serial)
    }

    /**
     * A null time is answered with the data-error code, and the clock is left untouched.
     */
    override fun onSyncTime(time: Date?, serial: Byte?) {
        Logger.logInfo("同步时间 -------- ${time?.time}")
        if (time == null) {
            DeviceResponder.instance()
                .responseFailure(serial, accessor.TCP_DETA_OR_MSG_ERROR_CODE)
            return
        }
        DeviceUtils.setDate(time.time)
        DeviceResponder.instance().responseSuccess(serial)
    }

    /**
     * The reply goes out immediately whether or not an upload starts. lastUploadTime is set before
     * the upload runs, so the spacing is measured from when an upload starts.
     */
    override fun onUploadFaceInfo(serial: Byte?) {
        DeviceResponder.instance().responseSuccess(serial)
        //间隔20秒上传
        if (!TimeUtils.isIntervalTimePeriod(lastUploadTime, 20000L)) {
            lastUploadTime = System.currentTimeMillis()
            PersonnelSyncRepo().uploadPersonnelData()
        }
    }

    /**
     * A null serial gets no reply, mirroring onGetRecords.
     */
    override fun onUploadInfraredPicture(serial: Byte?) {
        Logger.logInfo("读取红外数据 --------")
        if (serial == null) {
            return
        }
        sendIrAvatarRecord(serial)
    }

    /**
     * On success the pending infrared row and its picture file are deleted. The requestId is
     * acknowledged whatever the result.
     */
    override fun onUploadInfraredPictureResponse(rp: UploadResponse?) {
        Logger.logInfo("上传红外头像结果：${rp?.success}  --- ${rp?.requestId} --- $pendingVerificationInfo -- ")
        if (rp?.success == true) {
            Logger.logInfo("上传红外头像上传成功 -------- ")
            pendingIrAvatarRecord?.let { record ->
                AppDatabase.getInstance(App.instance()).irAvatarInfoDao().delete(record)
                FileUtils.deleteFile(File(record.irFacePicture))
                pendingIrAvatarRecord = null
            }
        }
        DeviceResponder.instance().responseSuccess(rp?.requestId)
    }

    override fun onUploadOfflineRecordsResponse(rp: UploadResponse?) {
        Logger.logInfo("设备上报脱机通行记录结果 -------- ${rp?.success}")
    }

    override fun onUploadOnlineRecordsResponse(rp: UploadResponse?) {
        Logger.logInfo("设备上报实时通行记录结果 -------- ${rp?.success}")
    }

    /**
     * Stops the link check and releases the SDK. The companion's cached deviceCMType is kept.
     */
    fun unInit() {
        AppHandlerHolder.instance.removeCallback(mCheckTcpAndUpdStatusRunnable)
        DeviceResponder.release()
        sdkInitialized = false
    }

    /**
     * Called with the captured images that onOnlineAuthorization is waiting for. It always returns
     * true, even when offer drops the item because the queue already holds one.
     */
    fun uploadAuthorizationData(irAvatar: String?, avatar: String?): Boolean {
        authorizationQueue.offer(AuthorizationInfo().apply {
            SN = DeviceUtils.serialNumber
            inf_photo = irAvatar
            photo = avatar
        })
        return true
    }

    /**
     * Defaults to 10000 ms; the runnable passes no argument when it reposts itself.
     */
    fun scheduleTcpCheck(delay: Long = 10000L) {
        AppHandlerHolder.instance.handler.postDelayed(mCheckTcpAndUpdStatusRunnable, delay)
    }

    /**
     * Same flow as sendVerificationRecord, but for infrared avatars: no recognition time is set,
     * and the userId is sent unchanged.
     */
    fun sendIrAvatarRecord(serial: Byte) {
        if (TcpClient.instance().isOnline()) {
            val irRecord =
                AppDatabase.getInstance(App.instance()).irAvatarInfoDao().getIRAvatarInfo(0, 1)
                    ?.getOrNull(0)
            if (irRecord == null) {
                DeviceResponder.instance().responseString(serial)
                return
            }
            val info = RecordInfo().apply {
                sn = DeviceUtils.serialNumber
                userId = irRecord.userId
                photo = URLEncoder.encode(
                    FileUtils.getBase64ByFilePath(File(irRecord.irFacePicture)),
                    "utf-8"
                )
            }
            pendingIrAvatarRecord = irRecord
            DeviceResponder.instance().responseString(serial, App.instance().gson.toJson(info))
        } else {
            pendingIrAvatarRecord = null
        }
    }

    /**
     * Compares each value with the stored setting, stores the ones that differ, and gathers all
     * differences into one SettingConfig that is posted once. For example, if only the gateway
     * differs, the posted config carries only gateWay and the method returns true. deviceIPType is
     * forced to 1 and posted, but it does not set changed.
     */
    fun saveNetworkConfig(
        ipAddress: String?,
        gateway: String?,
        smMask: String?,
    ): Boolean {
        var changed = false
        var changedInfo: SettingConfig? = null

        if (SettingsHolder.settings.ipAddress != ipAddress) {
            changed = true
            changedInfo = SettingConfig(ipAddress = ipAddress)
            SettingsHolder.settings.ipAddress = ipAddress
        }
        if (SettingsHolder.settings.dgAddress != gateway) {
            changed = true
            (changedInfo ?: SettingConfig()).also { changedInfo = it }.gateWay = gateway
            SettingsHolder.settings.dgAddress = gateway
        }
        if (SettingsHolder.settings.smAddress != smMask) {
            changed = true
            (changedInfo ?: SettingConfig()).also { changedInfo = it }.mask = smMask
            SettingsHolder.settings.smAddress = smMask
        }
        // Switching the IP mode alone does not count as a change
        if (SettingsHolder.settings.deviceIPType != 1) {
            (changedInfo ?: SettingConfig()).also { changedInfo = it }.deviceIPType = 1
            SettingsHolder.settings.deviceIPType = 1
        }

        changedInfo?.let { SettingViewModel.instance.liveDataUpdateSetting?.postValue(it) }
        return changed
    }

}
