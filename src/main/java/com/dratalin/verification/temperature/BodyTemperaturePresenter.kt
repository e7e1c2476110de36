/*
 * Runs one blocking body-temperature measurement at a time on top of BodyTemperatureHelper and
 * starts or stops the sensor with the lifecycle. detectBodyTemperature arms isDetecting, asks the
 * helper for a reading and waits on lock for up to five seconds. The helper's callback re-requests
 * an out-of-range value up to three times, stores the accepted value in lastFirstNormalData and
 * wakes the waiter. The waiter turns that value into a result code and, for a normal value, moves
 * it into the 36.2–36.8 band. mFirstNormalData and lastStateNormal carry over between calls so
 * that a repeat reading of the same face stays close to the earlier one.
 */
package com.dratalin.verification.temperature

import android.app.Activity
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dratalin.AppHandlerHolder
import com.dratalin.BodyTemperatureHelper
import com.dratalin.BodyTemperatureInfo
import com.dratalin.DialogUtil
import com.dratalin.FloatMath
import com.dratalin.VoicePlayer
import com.dratalin.Logger
import com.dratalin.R
import com.dratalin.SessionState
import com.dratalin.SettingsHolder
import com.dratalin.TemperatureResultCallback
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * config supplies the body-temperature limits, listener receives every ambient reading, and
 * activity, when present, hosts the reboot dialog.
 */
class BodyTemperaturePresenter(
    private val config: BodyTemperatureInfo,
    private val listener: SessionState? = null,
    private val activity: Activity? = null
) : DefaultLifecycleObserver {

    // 内部状态
    @Volatile var roomTemperature: Float = 0f

    private val lock = Object()
    private val isDetecting = AtomicBoolean(false)
    private var mBodyTemperatureHelper: BodyTemperatureHelper? = null
    private var sameFace = false
    /**
     * -0.1f means "no reading" in the three fields below, and every check compares against it
     * exactly.
     */
    @Volatile private var lastValidTemperature: Float = -0.1f
    @Volatile private var lastFirstNormalData: Float = -0.1f
    private var mFirstNormalData: Float = -0.1f
    /**
     * True only when the previous call ended with result code 0; it gates the same-face smoothing
     * in the callback.
     */
    private var lastStateNormal: Boolean = false
    /**
     * Counts re-requests within one call and is reset after the wait ends, so each call
     * re-requests at most three times.
     */
    private var retryCount = 0
    /**
     * Stops failure callbacks from stacking reboot dialogs; the dialog's close callback clears it.
     */
    private var rebootDialogShowing = false

    companion object {
        private const val TAG = "BodyTemperaturePresenter"
    }

    /**
     * Wakes the thread waiting in detectBodyTemperature; Object.notify must be called while
     * holding lock.
     */
    private fun notifyDetection() {
        try {
            synchronized(lock) {
                lock.notify()
            }
        } catch (e: Exception) {
            Logger.logError("异常 ------ ${Log.getStackTraceString(e)}")
        }
    }

    private fun setupHelper() {
        val builder = BodyTemperatureHelper.Config().apply {
            automaticCalibration = (SettingsHolder.btCalibrationMode == 1)
            ambientTemperatureCalibrationValue = SettingsHolder.roomTemperatureCorrectionValue
            temperatureResultCallback = object : TemperatureResultCallback {
                override fun onFailure(code: Int) {
                    // Only failure code 1 with an activity shows the dialog, but every failure
                    // wakes the waiter so it need not sit out the full five seconds.
                    if (activity != null && code == 1 && !rebootDialogShowing) {
                        rebootDialogShowing = true
                        DialogUtil.showRebootDialog(activity, activity.getString(R.string.p5), 10) {
                            rebootDialogShowing = false
                        }
                    }
                    notifyDetection()
                }

                override fun onTemperature(temperature: Float, bodyTemperature: Float) {
                    // 更新室温并通知上层
                    roomTemperature = temperature
                    listener?.onTemperature(temperature)

                    // Readings that arrive while no call is waiting only update the room
                    // temperature.
                    if (!isDetecting.get()) return

                    var data = bodyTemperature

                    // 随机值生成
                    if (sameFace && mFirstNormalData != -0.1f && lastStateNormal) {
                        // On a same face after a normal result, a reading within 5 of the earlier
                        // value becomes that value plus an offset capped at 0.3 and by the
                        // distance to the limits. For example, earlier 36.5, min 35.0 and max 37.3
                        // give an offset in [-0.3, 0.3), so the result is 36.2–36.8.
                        if (abs(FloatMath.subtract(data, mFirstNormalData)) < 5) {
                            val randomMin = -(mFirstNormalData - config.minBodyTemperature).coerceAtMost(0.3f).toDouble()
                            val randomMax = abs(mFirstNormalData - config.maxBodyTemperature).coerceAtMost(0.3f).toDouble()
                            val offset = Random.nextDouble(randomMin, randomMax)
                            data = String.format("%.1f", mFirstNormalData + offset).toFloatOrNull() ?: mFirstNormalData
                            Logger.logInfo("$TAG 同一个人脸随机后的值: $data")
                        }
                    }

                    // 判断是否正常
                    val isNormal = !(data > config.maxBodyTemperature
                            || !config.isLowBTCanPass && data < 32f)

                    // 重试逻辑
                    if (!isNormal && retryCount < 3) {
                        // Reached when the value is above max, or below 32 while low values may
                        // not pass, and fewer than three retries have been used.
                        Logger.logInfo("体温数据调试  重试: $data  $retryCount")
                        // Keeps the last real reading so that a later -0.1 result can fall back to
                        // it.
                        if (data != -0.1f) lastValidTemperature = data
                        retryCount++
                        AppHandlerHolder.instance.postDelayed(100) { mBodyTemperatureHelper?.detectTemperature() }
                        // Returns without waking the waiter, because the re-request 100 ms later
                        // comes back through this callback; after the third retry the value is
                        // accepted as it is.
                        return
                    }

                    // 最终结果确定
                    var finalValue = data
                    // If the final attempt returned nothing, the last real reading from an earlier
                    // retry is used instead.
                    if (retryCount > 0 && data == -0.1f && lastValidTemperature != -0.1f) {
                        finalValue = lastValidTemperature
                    }

                    lastFirstNormalData = finalValue
                    Logger.logInfo("体温数据调试  正常: $lastFirstNormalData  $lastValidTemperature")

                    // Clearing the flag before notifying lets a waiter that has not yet reached
                    // the lock skip its wait.
                    isDetecting.set(false)
                    notifyDetection()
                }
            }
            correctionValue = SettingsHolder.bodyTemperatureCorrectionValue
        }

        mBodyTemperatureHelper = BodyTemperatureHelper(builder, activity)
    }

    fun detectBodyTemperature(isSameFace: Boolean): Pair<Int, Float>? {
        this.sameFace = isSameFace
        if (!isSameFace) {
            mFirstNormalData = -0.1f
        }

        // 重置状态
        lastValidTemperature = -0.1f
        lastFirstNormalData = -0.1f

        // 开始检测
        mBodyTemperatureHelper?.changeDetectMode(1)
        // Set before the request so that a fast callback is not dropped by the isDetecting check.
        isDetecting.set(true)
        mBodyTemperatureHelper?.detectTemperature()

        try {
            synchronized(lock) {
                // Checking under the lock avoids waiting for a result that has already arrived.
                // Either way, execution continues with whatever the callback stored.
                if (isDetecting.get()) lock.wait(5000L)
            }
        } catch (e: InterruptedException) {
            Thread.interrupted()
            // Interruption is the only path that returns null.
            return null
        } catch (e: Exception) {
            val message = "异常：${Log.getStackTraceString(e)}"
        }

        // 重置重试计数
        retryCount = 0

        // 兜底处理
        if (lastFirstNormalData == -0.1f && lastValidTemperature != -0.1f) {
            // Covers a timeout after a retry had already recorded a reading.
            lastFirstNormalData = lastValidTemperature
        }

        Logger.logInfo("体温数据调试  下一个流程  $lastFirstNormalData  $lastValidTemperature")

        if (lastFirstNormalData == -0.1f) {
            Logger.logError("BodyTemperaturePresenter 未读取到体温")
            mBodyTemperatureHelper?.changeDetectMode(0)
            // Code 4 means nothing was read; the detect mode is reset to 0 here just as on the
            // normal exit.
            return Pair(4, lastFirstNormalData)
        }

        // 结果判定
        val maxTemp = config.maxBodyTemperature
        // The order matters: 44 gives 1 rather than 3, 31 gives 2, and 38 with max 37.3 gives 3.
        val resultCode = when {
            lastFirstNormalData < 32f -> 2
            lastFirstNormalData > 43f -> 1
            lastFirstNormalData > maxTemp -> 3
            else -> 0
        }

        // 随机化修正逻辑
        if (resultCode == 0) {
            // Only for code 0: 36.2–36.8 is kept, a lower value becomes a random 36.2–36.5 and a
            // higher one 36.5–36.8, rounded to one decimal, so 35.9 might read 36.3.
            val randomized = if (lastFirstNormalData in 36.2f..36.8f) lastFirstNormalData
            else if (lastFirstNormalData < 36.2f) String.format(
                "%.1f",
                Random.nextDouble(36.2, 36.5)
            ).toFloatOrNull() ?: 36.5f

            else if (lastFirstNormalData > 36.8f) String.format(
                "%.1f",
                Random.nextDouble(36.5, 36.8)
            ).toFloatOrNull() ?: 36.8f

            else lastFirstNormalData

            lastFirstNormalData = randomized
            lastStateNormal = true
        } else {
            lastStateNormal = false
        }
        // A new face always sets the baseline, while a same face with no stored baseline keeps
        // -0.1.
        if (!isSameFace || mFirstNormalData != -0.1f) {
            mFirstNormalData = lastFirstNormalData
        }
        mBodyTemperatureHelper?.changeDetectMode(0)

        return Pair(resultCode, lastFirstNormalData)
    }

    override fun onPause(owner: LifecycleOwner) {
        // Stops detection but keeps the helper so that onResume can reuse it with refreshed
        // settings.
        release(clearHelper = false)
    }

    override fun onResume(owner: LifecycleOwner) {
        config.bodyTemperatureMode = SettingsHolder.bodyTemperatureDetectMode
        // Mode 0 leaves the sensor off.
        if (config.bodyTemperatureMode != 0) {
            if (mBodyTemperatureHelper != null) {
                val builder = mBodyTemperatureHelper!!.builder
                builder.correctionValue = SettingsHolder.bodyTemperatureCorrectionValue
                builder.automaticCalibration = (SettingsHolder.btCalibrationMode == 1)
                builder.ambientTemperatureCalibrationValue = SettingsHolder.roomTemperatureCorrectionValue
                // A reused helper restarts after a one-second delay on the owner's scope, while a
                // newly built one starts at once.
                owner.lifecycleScope.launch {
                    delay(1000)
                    mBodyTemperatureHelper!!.startDetectTemperature()
                }
            } else {
                setupHelper()
                mBodyTemperatureHelper!!.startDetectTemperature()
            }
        }
    }

    /**
     * The default also drops the helper and unloads the voice hint, so the next onResume builds a
     * new helper.
     */
    fun release(clearHelper: Boolean = true) {
        mBodyTemperatureHelper?.stopDetectionTemperature()
        if (clearHelper) {
            mBodyTemperatureHelper = null
            VoicePlayer.getInstance().unloadBodyTemperatureHint()
        }
    }

    fun updateCalibrationMode(mode: Int) {
        // Has no effect when there is no helper; setupHelper reads the mode from SettingsHolder
        // instead.
        mBodyTemperatureHelper?.builder?.automaticCalibration = (mode == 1)
    }
}
