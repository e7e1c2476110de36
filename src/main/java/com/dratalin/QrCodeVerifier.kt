/*
 * Turns camera preview frames into QR text, checks that text against this device's configuration,
 * and reports each outcome to the optional callback. startQRCodeDecode creates the decoder and
 * registers this class as its listener, so processPreviewData only has an effect after it. Each
 * decoded result goes through verifyQrResult, which parses one of two text formats, checks
 * platform id, serial, time window and use count, then calls notifyVerifySuccess. Shared state is
 * the last text and scan time, used to skip repeats, and the face info attached through
 * attachFaceInfo, which type-1 codes in mode 6 need and which a delayed runnable clears.
 */
package com.dratalin

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import com.google.zxing.Result
import com.dratalin.repo.bean.IdentificationConfig
import com.dratalin.repo.bean.QRBean
import com.dratalin.repo.db.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.regex.Pattern

/**
 * 二维码读取处理.
 */
class QrCodeVerifier(
    private val context: Context,
    private val config: IdentificationConfig,
    private val callback: QRCodeCallback? = null
) : QrCodeDecoder.DecodeCallback, QRCodeHandler {

    // 上次识别到二维码的时间
    private var lastScanTime: Long = 0L
    private var mRecognitionSuccessInfo: FaceHelper? = null

    //二维码解码器
    private var decoder: QrCodeDecoder? = null

    // 上次识别二维码的结果，主要用于同一二维码连续识别
    private var lastText: String = ""

    /**
     * 解析二维码数据
     * @param code String
     * @return QRBean?
     */
    fun parseQr(code: String): QRBean? {
        // Both formats are split on "&", so text without that separator is rejected before any
        // format is chosen.
        if (code.isBlank() || !code.contains("&")) return null

        // The "A#" or "B#" prefix selects the field-based format, and any other text is treated as
        // the older format.
        if (code.startsWith("A#") || code.startsWith("B#")) {
            return code.parseQrText()
        } else {
            return code.parseLegacyQr()
        }
    }

    fun String.parseLegacyQr(): QRBean? {
        val codeArr = split("&")
        // Fields 0 to 6 are always read, so fewer than seven pieces cannot be parsed.
        if (codeArr.size < 7) return null

        val userIdInt = QrNumberCodec.decode(codeArr[0])
        // 社区
        val estateIdInt = QrNumberCodec.decode(codeArr[1])
        // 用户组
        val groupIdInt = QrNumberCodec.decode(codeArr[2])
        // 开始时间
        val startTimeInt = QrNumberCodec.decode(codeArr[3])
        // 结束时间
        val endTimeInt = QrNumberCodec.decode(codeArr[4])
        // 动态码
        val dynamicCode = codeArr[5].split("|")
        // 校验数
        val checkCode = QrNumberCodec.decode(codeArr[6])
        // 自己计算的校验数
        val computeCheckCode =
            4L * (userIdInt + estateIdInt + groupIdInt + startTimeInt + endTimeInt) + 12 + 4L - 2 xor 8L
        // 判断校验数
        if (checkCode != computeCheckCode) {
            // Infix xor binds looser than arithmetic, so the check is (4*sum + 14) xor 8; for a
            // sum of 10, 54 xor 8 gives 62, and a mismatch rejects the code.
            Logger.logInfo("二维码中的校验数 --- $checkCode --- 自己计算的校验数 $computeCheckCode")
            return null
        }

        // These stay null unless the mode-6 branch runs, so other codes carry no count limits.
        var count: Int? = null
        var maxCount: Int? = null
        // 先判断一下二维码的类型
        if (config.verificationMode == 6 && codeArr.size > 8) {
            // 用户Id
            count = QrNumberCodec.decode(codeArr.getOrNull(7)!!).toInt()
            // 用户状态
            maxCount = QrNumberCodec.decode(codeArr.getOrNull(8)!!).toInt()
            // The last field is the check value for the two extra fields; for count 1 and maxCount
            // 3 the expected value is (16 + 14) xor 8 = 22.
            val checkCodeUser = QrNumberCodec.decode(codeArr.last()).toInt()
            val computeCheckCodeUser = 4 * (count + maxCount) + 12 + 4 - 2 xor 8
            if (checkCodeUser != computeCheckCodeUser) {
                Logger.logInfo("二维码中的校验数用户 --- $checkCodeUser --- 自己计算的校验数 $computeCheckCodeUser")
                return null
            }
        }
        Logger.logInfo("二维码解析数据 ----- $userIdInt   $estateIdInt  $groupIdInt  $startTimeInt  $endTimeInt  $dynamicCode $checkCode")
        return QRBean(
            estateIdInt.toInt(),
            groupIdInt.toInt(),
            userIdInt.toInt(),
            dynamicCode,
            startTimeInt,
            endTimeInt,
            count,
            maxCount
        )
    }

    /**
     * 验证二维码是否有效, 并且验证二维码是否属于当前设备
     * @param result Result
     * @param avatar Bitmap?
     */
    @SuppressLint("AutoDispose", "CheckResult")
    fun verifyQrResult(result: Result, avatar: Bitmap?) {
        // A disabled device reports only onDeviceDisable and reads nothing from the code.
        if (config.isDisableDevice) {
            callback?.onDeviceDisable()
            return
        }
        val text = result.text
        // The same text within identifyInterval milliseconds is ignored; with 3000, a repeat after
        // 2 s is dropped and one after 4 s is checked again.
        if (lastText.isNotEmpty() && lastText == text && (System.currentTimeMillis() - lastScanTime) < config.identifyInterval) {
            Logger.logInfo("二维码连续识别 -------- ")
            return
        }
        // The text and time are recorded before any check, so a rejected code is also suppressed
        // for the interval.
        lastText = text
        lastScanTime = System.currentTimeMillis()

        // In this mode the text is never parsed as a QRBean and only the colon-separated check in
        // verifyUserIdentity applies.
        if (AlgorithmSettings.isBaiduOnline) {
            verifyUserIdentity(lastText, avatar)
            return
        }

        // 获取二维码信息
        val baseBin: QRBean = parseQr(lastText)
            ?: return callback?.qrVerificationFailure(
                111,
                App.instance().getString(R.string.h0)
            ) ?: Unit

        // A type-1 code in mode 6 needs face info from attachFaceInfo whose userId equals the
        // code's userId as a string, and every other code needs isIdentifyQR.
        if (baseBin.qrType == 1 && config.verificationMode == 6) {
            if (mRecognitionSuccessInfo == null) {
                callback?.qrVerificationFailure(109, context.getString(R.string.qz))
                return
            }
            if (mRecognitionSuccessInfo?.userId != baseBin.userId.toString()) {
                callback?.qrVerificationFailure(110, context.getString(R.string.r4))
                return
            }
        } else {
            if (!config.isIdentifyQR) {
                callback?.qrVerificationFailure(114, context.getString(R.string.r8))
                return
            }
        }

        // 社区信息识别
        val estateId = baseBin.estateId
        // A missing or non-numeric platform id in config makes every code fail here.
        val platFormId = config.qrCodePlatformId?.toIntOrNull()
        if (platFormId == null || estateId != platFormId) {
            Logger.logInfo("二维码平台 id 错误 -- ${baseBin.estateId}")
            // 二维码平台 id 错误
            callback?.qrVerificationFailure(102, context.getString(R.string.r5))
            return
        }

        // 判断设备号
        val vaildSn = baseBin.sn
        // The serial check is skipped when sn is empty or contains "null", and passes whenever sn
        // contains this device's serial as a substring.
        if (!vaildSn.isNullOrEmpty() && !vaildSn.contains("null")) {
            if (!vaildSn.contains(DeviceUtils.getSerialNumber())) {
                Logger.logInfo("设备号错误 --------- ${baseBin.sn}")
                callback?.qrVerificationFailure(112, context.getString(R.string.h3))
                return
            }
        }

        // 二维码信息识别
        val qrInfoDao = AppDatabase.getInstance(context).qrInfoDao()
        // Current time in seconds, compared inclusively with the code's start and end times.
        val dynamicCode = DeviceUtils.getSecondTimestamp() // 当前时间
        // 若 二维码限制的开始时间小于等于当前时间 & 二维码有限制的结束时间大于等于 当前时间
        if (dynamicCode >= baseBin.startTime && dynamicCode <= baseBin.endTime) {
            // 二维码有效
            // 单次二维码
            if (baseBin.validateCount == 0) {
                // A validateCount of 0 means unlimited single entry: any stored count row is
                // removed and success is reported without counting.
                deleteQrInfo(baseBin.qrCodeId, qrInfoDao)
                notifyVerifySuccess(
                    QrVisitRecord(baseBin.qrCodeId, dynamicCode),
                    avatar,
                    baseBin.qrType
                )

            } else {
                // 多次二维码
                var visitNum = qrInfoDao.getQrInfoById(baseBin.qrCodeId)?.validateCount ?: 0
                // 记录二维码信息到数据库, 如果当前二维码访问的次数大于等于可以访问的次数
                if (visitNum >= baseBin.validateCount) {
                    // 超过访问次数了

                    Logger.logInfo("二维码超过访问次数了 --------- 当前访问次数 $visitNum --- 可以访问的次数 ${baseBin.validateCount}")
                    // A stored count at or above the limit rejects the code; with validateCount 3,
                    // stored 3 fails, while stored 2 becomes 3 and is saved.
                    callback?.qrVerificationFailure(
                        113,
                        context.getString(R.string.gy)
                    )
                    return
                }
                // 还没有达到访问次数
                visitNum++
                val insertQrInfo = qrInfoDao.insert(QrInfo(baseBin.qrCodeId, visitNum))
                // The row is written before success is reported, so that entry counts even if
                // later steps fail.
                Logger.logInfo("二维码信息插入 ------------ $insertQrInfo")

                notifyVerifySuccess(
                    QrVisitRecord(baseBin.qrCodeId, dynamicCode),
                    avatar,
                    baseBin.qrType
                )

            }
        } else {
            // 验证不成功
            deleteQrInfo(baseBin.qrCodeId, qrInfoDao)
            // Outside the time window the stored count is dropped too, so the code leaves no row
            // behind.
            callback?.qrVerificationFailure(101, context.getString(R.string.h1))
        }
    }


    /**
     * 删除二维码
     * @param qrId Int
     */
    fun deleteQrInfo(qrId: Int, qrInfoDao: QrInfoDao) {
        // Only the id is given to QrInfo, so the row is found by its id.
        qrInfoDao.delete(QrInfo(qrId))
    }

    /**
     * Accepts text of the form "id:rest" and decides only from the length and shape of the part
     * before the first colon.
     */
    fun verifyUserIdentity(lastText: String, avatar: Bitmap?) {
        if (!lastText.contains(":")) {
            callback?.qrVerificationFailure(
                111,
                App.instance().getString(R.string.h0)
            )
            return
        }
        val qrList = lastText.split(":")
        // Split always yields two parts once a colon is present, so this branch only guards the
        // later index.
        if (qrList.size < 2) {
            callback?.qrVerificationFailure(
                111,
                App.instance().getString(R.string.h0)
            )
            return
        }
        val qrId = qrList[0]
        // 长度14的卡号直接通过，长度15或18的号码需符合身份证号格式
        when (qrId.length) {
            // A 14-character id passes with no further check and is reported as a success with
            // type 3.
            14 -> {
                val faceHelper =
                    FaceHelper(5, config.identifySuccessVoice ?: "").apply {
                        userId = qrId
                        name = qrId
                        this.avatarBitmap = avatar
                        result = 5
                    }
                callback?.qrVerificationSuccess(faceHelper, 3)
                return
            }
            // A 15- or 18-character id must match the pattern: six digits starting non-zero, a
            // year, month 01-12 and a day, three digits, and for 18 characters a final digit or X.
            15, 18 -> {
                val matches =
                    Pattern.matches("(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)", qrId)
                if (matches) {
                    val faceHelper =
                        FaceHelper(5, config.identifySuccessVoice ?: "").apply {
                            userId = qrId
                            name = qrId
                            this.avatarBitmap = avatar
                            result = 5
                        }
                    callback?.qrVerificationSuccess(faceHelper, 3)
                    return
                }
            }
            else -> {
            }
        }

        // Reached for any other length and for 15- or 18-character ids that fail the pattern.
        callback?.qrVerificationFailure(
            111,
            App.instance().getString(R.string.h0)
        )
    }

    fun String.parseQrText(): QRBean? {
        val codeArr = split("&")
        // Field 0 holds the "A#" or "B#" prefix, so seven data fields need eight pieces.
        if (codeArr.size < 8) return null

        // Fields are base-36 numbers, and any field that does not parse becomes 0 and takes part
        // in the check as 0.
        val userIdInt = codeArr[1].toLongOrNull(36) ?: 0L
        // 社区
        val estateIdInt = codeArr[2].toLongOrNull(36) ?: 0L
        // 用户组
        val groupIdInt = codeArr[3].toLongOrNull(36) ?: 0L
        // 开始时间
        val startTimeInt = codeArr[4].toLongOrNull(36) ?: 0L
        // 结束时间
        val endTimeInt = codeArr[5].toLongOrNull(36) ?: 0L

        val validateCode = codeArr[6].toLongOrNull(36) ?: 0L
        // 动态码
        val dynamicCode = codeArr[7].split("|")

        // 自己计算的校验数
        val computeCheckCode =
            6L + groupIdInt + estateIdInt + startTimeInt + endTimeInt + validateCode xor 9L
        // 判断校验数
        if (computeCheckCode != userIdInt) {
            // The value in field 1 must equal (6 + sum of fields 2 to 6) xor 9; for a sum of 100,
            // 106 xor 9 gives 99.
            Logger.logInfo("规则 二维码中的校验数 --- $userIdInt --- 自己计算的校验数 $computeCheckCode")
            return null
        }

        Logger.logInfo("规则 二维码解析数据 ----- ${validateCode}   $endTimeInt  $startTimeInt  $estateIdInt  $groupIdInt  $dynamicCode $userIdInt")
        // Values are passed in this order to QRBean, so its fields receive them by position.
        return QRBean(
            endTimeInt.toInt(),
            startTimeInt.toInt(),
            validateCode.toInt(),
            dynamicCode,
            estateIdInt,
            groupIdInt
        )
    }

    /**
     * 二维码验证成功后的通知
     * @param record QrVisitRecord
     * @param avatar Bitmap?
     * @param qrType Int?
     */
    fun notifyVerifySuccess(record: QrVisitRecord, avatar: Bitmap?, qrType: Int?) {
        // Every code except type 1 reports a fixed name and userId and saves the visit off the
        // main thread.
        if (qrType != 1) {
            val faceHelper = FaceHelper(5, config.identifySuccessVoice ?: "").apply {
                name = context.getString(R.string.h5)
                userId = "F1000001"
                this.avatarBitmap = avatar
            }
            callback?.qrVerificationSuccess(faceHelper, qrType)
            // 在后台保存本次访问记录
            GlobalScope.launch(Dispatchers.IO) {
                VisitRecordRepository.save(record, avatar)
            }
        } else {
            // A type-1 success reports the attached face info, cancels its pending expiry and
            // clears it, so the next type-1 code needs a new face.
            AppHandlerHolder.Singleton.instance.removeCallback(mClearUserInfoRunnable)
            mRecognitionSuccessInfo?.let { callback?.qrVerificationSuccess(it, qrType) }
            AppHandlerHolder.Singleton.instance.handler.removeCallbacks(mClearUserInfoRunnable)
            mRecognitionSuccessInfo = null
        }
    }

    /**
     * Resetting lastScanTime lets a code just rejected for a missing face be checked again at
     * once, with no wait for the interval.
     */
    override fun attachFaceInfo(faceHelper: FaceHelper?, durationMs: Int) {
        mRecognitionSuccessInfo = faceHelper
        // 清除上次的记录
        lastScanTime = 0
        AppHandlerHolder.Singleton.instance.handler.removeCallbacks(mClearUserInfoRunnable)
        // A duration of zero or less keeps the face info until a type-1 success or the next attach
        // replaces it.
        if (durationMs > 0) {
            AppHandlerHolder.Singleton.instance.handler.postDelayed(
                mClearUserInfoRunnable,
                durationMs.toLong()
            )
        }
    }

    /**
     * One lazy instance is reused so removeCallbacks can cancel the same runnable that postDelayed
     * scheduled.
     */
    private val mClearUserInfoRunnable: Runnable by lazy { Runnable { mRecognitionSuccessInfo = null } }

    /**
     * Results with no avatar are never verified, and decoding resumes after every result.
     */
    override fun onQRCodeDecodeSuccess(result: Result, avatar: Bitmap?) {
        Logger.logInfo("二维码数据 ---------- $result")
        if (avatar == null) {
            decoder?.restartDecode()
            return
        }
        verifyQrResult(result, avatar)
        decoder?.restartDecode()
    }

    override fun onQRCodeDecodeFailure() {
    }

    /**
     * 接收摄像头数据, 交给解码工具类
     * @param data ByteArray
     */
    override fun processPreviewData(data: ByteArray) {
        // Frames arriving before startQRCodeDecode or after stopQRCodeDecode are dropped because
        // decoder is null.
        decoder?.processPreviewData(data)
    }

    /**
     * The decoder is built once with the camera's VL size and started only when not already
     * running, so repeated calls do not start a second decoder.
     */
    override fun startQRCodeDecode() {
        // 声明解码工具类
        if (decoder == null) {
            decoder = QrCodeDecoder(CameraConfig.instance.VLWidth, CameraConfig.instance.VLHeight).apply {
                onQRCodeDecodeCallback = this@QrCodeVerifier
            }
        }
        // 启动解码工具类
        if (decoder?.isAlive == false) {
            decoder?.start()
        }
    }

    /**
     * Dropping the reference makes the next startQRCodeDecode build a new decoder.
     */
    override fun stopQRCodeDecode() {
        decoder?.stopDecode()
        decoder = null
    }

}
