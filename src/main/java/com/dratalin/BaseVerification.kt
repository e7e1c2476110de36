/*
 * Filters face-recognition results that arrive through mVerificationResultCallback and passes the
 * ones worth showing to the owning BaseVerificationFragment. Each callback method drops repeats by
 * comparing the incoming face with the last one seen and by checking timestamps. Some timestamps
 * live here. Others, mLastHasFaceTime and mLastVerificationFailureTime, live on the fragment and
 * are written by both sides. Camera frames go to a lazily built CameraSizeHelper, which over()
 * clears. isValid checks an expiry string against the current time, and resetTimes restarts every
 * throttle window at once.
 */
package com.dratalin

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * **代　　表：**用来比对人脸的公共基类
 */
abstract class BaseVerification(
    var fragment: BaseVerificationFragment,
) : BaseComponent() {
    
    /**
     * Built on first access through cameraDataManager, so a subclass that never receives frames
     * does not create it.
     */
    private val cameraDataManagerLazy = lazy { CameraSizeHelper() }
    @JvmField protected var lastFaceHintTime: Long = 0
    @JvmField protected var lastFaceDistanceHintTime: Long = 0
    @JvmField protected var lastFailureTime: Long = 0
    /**
     * The value -1 means no enroll cooldown is pending: canStartEnroll returns true at once for
     * it, and writes it back after the 4000 ms window passes.
     */
    @JvmField protected var lastEnrollAttemptTime: Long = -1
    /**
     * Used with lastVerifiedFace to drop the same person recognised again within identifyInterval,
     * and read by isRepeatedFace for its 3000 ms check.
     */
    var mLastVerificationSuccessTime: Long = 0
    @JvmField protected var lastExpiredFace: FaceHelper? = null
    @JvmField protected var lastVerifiedFace: FaceHelper? = null
    
    /**
     * isValid picks the pattern from the separator: a slash selects this one, a space selects the
     * next, and neither selects the date-only one.
     */
    private val dateFormatYmdHmLazy = lazy { SimpleDateFormat("yyyy-MM-dd/HH:mm", Locale.getDefault()) }
    private val dateFormatYmdHmBlankLazy = lazy { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()) }
    private val dateFormatYmdLazy = lazy { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }
    
    private val dateFormatYmdHm: SimpleDateFormat
        get() = dateFormatYmdHmLazy.value
    
    private val dateFormatYmdHmBlank: SimpleDateFormat
        get() = dateFormatYmdHmBlankLazy.value
    
    private val dateFormatYmd: SimpleDateFormat
        get() = dateFormatYmdLazy.value
    
    val mVerificationResultCallback: VerificationResultCallback = object : VerificationResultCallback {
        override fun verificationSuccess(face: FaceHelper) {
            // A different face skips the interval check, so a result is dropped here only when the
            // same person comes back within identifyInterval of the last success.
            if (face.isSamePerson(lastVerifiedFace)) {
                // 如果是同一个人脸就比较时间间隔
                val intervalDetectDelay = fragment.mIdentificationConfig.identifyInterval
                if (TimeUtils.isIntervalTimePeriod(mLastVerificationSuccessTime, intervalDetectDelay)) {
                    Logger.logInfo("连续识别重复人脸")
                    return  // 连续识别的重复人脸则忽略
                }
            }
            
            // The time and face are recorded before the disable and personnel checks, so a result
            // that is suppressed below still starts a new duplicate window.
            mLastVerificationSuccessTime = System.currentTimeMillis()
            lastVerifiedFace = face
            
            if (fragment.isDisable()) {
                return
            }
            // 没有人员时，只有置信度为-2的结果才回调
            if (fragment.mViewModel.personnelCount <= 0 && face.confidenceValue != -2.0f) {
                return
            }
            // 需要测体温的情况
            face.detectBodyTemperature = true
            fragment.verificationSuccess(face)
        }
        
        override fun startEnroll() {
            fragment.startEnrollFace()
        }
        
        override fun enrollComplete(face: FaceHelper, personnel: PersonnelInfo) {
            lastVerifiedFace = face
            mLastVerificationSuccessTime = System.currentTimeMillis()
            
            fragment.enrollComplete(face, personnel)
        }
        
        override fun verificationFailure(failure: FailureResult) {
            Logger.logInfo("BaseVerificationImpl 识别失败: ${failure.result}")
            
            if (fragment.isDisable()) {
                return
            }
            
            // Result 117 has its own throttle: at most one hint per 3000 ms since
            // lastFaceHintTime, and only when isRepeatedFace also returns true. Otherwise it is
            // dropped without reaching the checks below.
            if (failure.result == 117) {
                if (!TimeUtils.isIntervalTimePeriod(lastFaceHintTime, 3000) && isRepeatedFace(failure)) {
                    failure.hint = fragment.getString(R.string.r0)
                    fragment.verificationFailure(failure)
                    
                    // 每隔3秒，语音和界面提示一次
                    lastFaceHintTime = System.currentTimeMillis()
                }
                
                return
            }
            
            if (failure.isFaceDistanceDisqualified()) {
                // 人脸识别距离不合格的结果，频繁识别时，间隔1.5秒提示一次
                if (!TimeUtils.isIntervalTimePeriod(lastFaceDistanceHintTime, 1500) && isRepeatedFace(failure)) {
                    // Result 118 gets string nw; every other distance failure gets nq.
                    failure.hint = if (failure.result == 118) {
                        fragment.getString(R.string.nw)
                    } else {
                        fragment.getString(R.string.nq)
                    }
                    
                    fragment.verificationFailure(failure)
                    lastFaceDistanceHintTime = System.currentTimeMillis()
                }
                
                return
            }
            
            // From here on, a failure must first pass the shared 2000 ms failure cooldown and then
            // the enroll cooldown. Failing either one drops the result without any hint.
            if (!isFailureCooldownOver()) {
                return  // 超过两秒才能发出语音提示
            }
            
            if (!canStartEnroll()) {
                return
            }
            
            if (failure.result == 106) {
                // A null nonLivingVoice becomes an empty hint, so the fragment is still called.
                failure.hint = fragment.mIdentificationConfig.nonLivingVoice ?: ""
                fragment.verificationFailure(failure)
                return
            }
            
            // When stranger identification is off, a failure that reaches this point produces no
            // fragment call.
            if (fragment.mIdentificationConfig.isIdentifyStranger) {
                // An existing non-blank hint is kept; only a blank hint is replaced by
                // strangerVoice.
                failure.hint = if (failure.hint.isBlank()) {
                    fragment.mIdentificationConfig.strangerVoice ?: ""
                } else {
                    failure.hint
                }
                failure.detectBodyTemperature = true
                fragment.verificationFailure(failure)
            }
        }
        
        override fun expired(face: FaceHelper) {
            // Expiry keeps its own face and time pair, separate from the success pair, so an
            // expired face does not touch the success duplicate window.
            if (face.isSamePerson(lastExpiredFace) && TimeUtils.isIntervalTimePeriod(
                    lastFailureTime, fragment.mIdentificationConfig.identifyInterval
                )) {
                Logger.logInfo("连续识别重复人脸")
                return  // 连续识别的重复人脸则忽略
            }
            
            lastExpiredFace = face
            lastFailureTime = System.currentTimeMillis()
            // Copying the time into the fragment makes isFailureCooldownOver and isRepeatedFace
            // treat this expiry as the latest failure.
            fragment.mLastVerificationFailureTime = lastFailureTime
            
            if (fragment.isDisable()) {
                return
            }
            if (fragment.mViewModel.personnelCount <= 0) {
                return
            }
            fragment.authorizationHasExpired(face)
        }
        
        override fun existFace() {
            // noFace compares against this timestamp with a 10000 ms window before it calls
            // fragment.noFace.
            fragment.mLastHasFaceTime = System.currentTimeMillis()
            fragment.existFace()
        }
        
        override fun noFace() {
            if (!TimeUtils.isIntervalTimePeriod(fragment.mLastHasFaceTime, 10000)) {
                fragment.noFace()
            }
            // This runs on every noFace call, whatever the 10000 ms check gave, so an empty frame
            // also restarts the 2000 ms failure cooldown.
            fragment.mLastVerificationFailureTime = System.currentTimeMillis()
            fragment.clearDetectView()
        }
    }
    
    protected val cameraDataManager: CameraSizeHelper
        get() = cameraDataManagerLazy.value
    
    /**
     * 距上次识别失败的时间间隔要超过2秒
     */
    protected fun isFailureCooldownOver(): Boolean {
        return !TimeUtils.isIntervalTimePeriod(fragment.mLastVerificationFailureTime, 2000)
    }
    
    protected fun canStartEnroll(): Boolean {
        if (lastEnrollAttemptTime < 0) {
            return true  // 没有被使用过，返回成功
        }
        // Example: after resetTimes sets lastEnrollAttemptTime, calls keep returning false until
        // the 4000 ms window ends. The first call after that returns true and restores -1, so
        // later calls skip the time check.
        val passed = !TimeUtils.isIntervalTimePeriod(lastEnrollAttemptTime, 4000)
        if (passed) {
            lastEnrollAttemptTime = -1 // 超过4秒则重置
        }
        return passed
    }
    
    /**
     * Because && binds tighter than ||, a failure flagged as a different face returns true at
     * once. For the same face, both time conditions must hold.
     */
    protected fun isRepeatedFace(failure: FailureResult): Boolean {
        return !failure.sameFace ||
                !TimeUtils.isIntervalTimePeriod(mLastVerificationSuccessTime, 3000) &&  // 距上次成功超过3秒
                !TimeUtils.isIntervalTimePeriod(fragment.mLastVerificationFailureTime, 6000)  // 距上次失败超过6秒
    }
    
    fun isValid(expiryDate: String): Boolean {
        try {
            // The value "0" or a blank string means no expiry and returns true. A value that fails
            // to parse is logged and returns false.
            if (expiryDate != "0" && !expiryDate.isBlank()) {
                val endDate: Date
                val format: SimpleDateFormat
                // The added span makes the stated moment inclusive. A date-only value stays valid
                // for 86,400,000 ms after that day's midnight, and a minute value for 60,000 ms
                // after that minute starts.
                var expiryDayaddition: Long = 24 * 60 * 60 * 1000 // 1天
                if (expiryDate.contains("/")) {
                    expiryDayaddition = 60 * 1000.toLong() // 有年月日时分，一分钟的时间为有效
                    format = dateFormatYmdHm
                } else if (expiryDate.contains(" ")) {
                    expiryDayaddition = 60 * 1000.toLong() // 有年月日时分，一分钟的时间为有效
                    format = dateFormatYmdHmBlank
                } else {
                    format = dateFormatYmd
                }

                endDate = format.parse(expiryDate)
                val expired = endDate.time + expiryDayaddition
                Logger.logInfo("有效期：$expired")

                val now = System.currentTimeMillis()
                if (now > expired) {
                    return false
                }
            }
        } catch (e: Exception) {
            Logger.logError(Log.getStackTraceString(e))
            return false
        }
        
        return true
    }

    open fun onWaitDetectFace(person: FaceHelper) {
    }
    open fun onVLPreviewFrame(frame: ByteArray) {
        cameraDataManager.onVLPreviewData(frame)
    }

    open fun onIRPreviewFrame(frame: ByteArray?) {
        if (frame == null) {
            return
        }
        cameraDataManager.onIRPreviewData(frame)
    }

    override fun over() {
        // Turns off the identification flag in DeviceSettings before releasing camera data.
        // Reading cameraDataManager here builds the helper even if no frame ever arrived.
        DeviceSettings.ConfidenceLevels.setIdentification(false)
        cameraDataManager.clear()
    }

    /**
     * Setting every timestamp to now, including lastEnrollAttemptTime, restarts all throttle
     * windows together, so hints, failure prompts and canStartEnroll are held back until their
     * intervals pass.
     */
    fun resetTimes() {
        val now = System.currentTimeMillis()
        fragment.mLastHasFaceTime = now
        fragment.mLastVerificationFailureTime = now

        mLastVerificationSuccessTime = now
        lastFailureTime = now
        lastEnrollAttemptTime = now
    }

    companion object
}
