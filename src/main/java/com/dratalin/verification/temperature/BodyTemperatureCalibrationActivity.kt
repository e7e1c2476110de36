/*
 * Runs the body temperature module calibration screen. Camera frames feed face detection on a
 * background thread polled every 200 ms, while BodyTemperatureHelper reports room and body
 * readings every 400 ms. Each body reading gets 1 added and then the stored correction value; the
 * result is shown in Celsius or Fahrenheit and checked against the configured range. In manual
 * mode the user edits reflectivity and correction, which are locked while a face passes detection;
 * in assist mode (calibration_mode 0) adjustValue steps reflectivity and then the correction until
 * three in-window readings end calibration. A 60-second exit timer closes the screen: user actions
 * restart it, and in manual mode face results cancel it and noFace re-arms it.
 */
package com.dratalin.verification.temperature

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.doOnLayout
import com.dratalin.AppHandlerHolder
import com.dratalin.BaseActivity
import com.dratalin.BaseVerificationFragment
import com.dratalin.BodyTemperatureHelper
import com.dratalin.CameraController
import com.dratalin.CameraListener
import com.dratalin.ColorHelper
import com.dratalin.DeleteDialog
import com.dratalin.DialogUtil
import com.dratalin.DeviceUtils
import com.dratalin.DimenUtils
import com.dratalin.FacePassFaceDetection
import com.dratalin.FloatMath
import com.dratalin.VoicePlayer
import com.dratalin.Logger
import com.dratalin.R
import com.dratalin.SettingsHolder
import com.dratalin.TemperatureResultCallback
import com.dratalin.TemperatureUtil
import com.dratalin.TimeUtils
import com.dratalin.repo.bean.SettingConfig
import com.dratalin.widget.DigitalEditing
import com.serenegiant.widget.UVCCameraTextureView
import kotlin.math.abs
import kotlin.math.roundToInt

/*
 * 当前类为 体温检测模块 - 模组校准
 *
 */
class BodyTemperatureCalibrationActivity : BaseActivity(R.layout.cj) {


    //体温测试类
    private lateinit var mBodyTemperatureHelper: BodyTemperatureHelper

    //图像检测检测
    private val mFacePassFaceDetection by lazy {
        // Each callback does its view work inside runOnUiThread, so it can be invoked from a
        // non-UI thread such as the one started in startDetectionThread.
        FacePassFaceDetection(object : FacePassFaceDetection.Callback {
            override fun failure(errorCode: Int, msg: String) {
                // While the room temperature dialog is open, all face results are ignored, so the
                // banner and editor states stay as they were.
                if (dialogShowing) return
                // finishTimerScheduled starts true, so the first face result after launch cancels
                // the 60-second exit posted in onCreate; in assist mode that timer keeps running.
                if (finishTimerScheduled && !assistMode) {
                    //首次检测到人脸 ，关闭自动退出定时器
                    finishTimerScheduled = false
                    AppHandlerHolder.getInstance().removeCallback(mFinishRunnable)
                }
                // Same error code within 4000 ms of the last hint returns early, skipping both
                // voice and banner. Example: code A at 0 s is shown, A again at 3 s is skipped, A
                // at 5 s is shown, and a different code B at 3 s is shown at once.
                if (errorCode == lastFaceFailureCode && TimeUtils.isIntervalTimePeriod(lastFaceFailureTime, 4000L)) {
                    //同一种人脸失败4秒内不重复提示
                    return
                }
                lastFaceFailureCode = errorCode
                lastFaceFailureTime = System.currentTimeMillis()
                VoicePlayer.getInstance().playHint(errorCode, msg)
                //刷新界面需要使用 runOnUiThread[因为打开correctionValueEdit 修改值会刷新 adjustValue 方法]
                runOnUiThread {
                    showTopStrongReminderText(msg)
                    // A failing face unlocks the editors, while success locks them;
                    // changeEditState only acts outside assist mode.
                    changeEditState(true)
                }
            }

            override fun noFace() {
                if (dialogShowing) return
                runOnUiThread { changeEditState(true) }
                // The flag makes noFace arm the exit timer once per absence instead of reposting
                // it on every detection pass.
                if (!finishTimerScheduled && !assistMode) {
                    //在没有人脸显示的情况下，无操作1分钟自动关闭页面
                    finishTimerScheduled = true
                    scheduleFinishRunnable()
                }
            }

            override fun success() {
                if (dialogShowing) return
                if (finishTimerScheduled && !assistMode) {
                    //首次检测到人脸 ，关闭自动退出定时器
                    finishTimerScheduled = false
                    AppHandlerHolder.getInstance().removeCallback(mFinishRunnable)
                }
                runOnUiThread {
                    hideTopStrongReminder()
                    changeEditState(false)
                }
            }
        })
    }

    //辅助状态标志
    private var assistMode = false

    //体温连续处于校准范围内的次数
    private var stableCount = 0

    //加减只能在两秒以后再加减
    private var lastAdjustTime: Long = 0

    //反射率
    private var reflectivity = 0

    //上一次显示人脸失败的时间
    private var lastFaceFailureTime: Long = 0

    //弹窗显示时间
    private var lastErrorHintTime: Long = 0

    //上一次人脸失败的类型
    private var lastFaceFailureCode = -1

    //弹窗是正在展示中
    private var dialogShowing = false

    //是否已经安排了自动退出定时器
    private var finishTimerScheduled = true

    //Loading的view
    private var loadingView: View? = null

    //上一次显示的体温
    private var lastBodyTemperature = -0.1f

    //上一次体温测试结果
    private var calibratedTemperature = -0.1f

    //重启弹窗是否在显示
    private var rebootDialogShowing = false

    //人脸检测线程
    private var detectionThread: Thread? = null

    //体温单位
    private var temperatureUnit: Int = 0

    //房间温度数值
    private var roomTemperature: Int = 0

    //房间温度校正值
    private var mRTCalibrationValue = 0f

    //文本测量需要重新设置文字大小
    private var needResetTextSize = true

    //房间真实温度
    private var rawRoomTemperature = -0.1f

    //体温是否正常
    private var bodyTemperatureIsNormal = false

    //房间文本
    private var mRTTvView: AppCompatTextView? = null

    //房间数字编辑器
    private var roomTempEditing: DigitalEditing? = null

    //体温范围最小值
    private var minTemperature = 0f

    //体温范围最大值
    private var maxTemperature = 0f

    //文本 一般体温
    private var normalTemperature: String? = null

    /**
     * Posted 2000 ms after each manual-mode banner and removed first, so only the latest banner's
     * hide is pending; onPause removes it.
     */
    private val mHideTopStrongHintRunnable by lazy {
        Runnable {
            runOnUiThread {
                hideTopStrongReminder()
            }
        }
    }
    /**
     * One full turn about its own centre every 1200 ms, repeating forever; shared by
     * startLoadingAnimation and stopLoadingAnimation.
     */
    private val blueLoadingAnimation by lazy {
        RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            interpolator = LinearInterpolator()
            duration = 1200L
            repeatCount = Animation.INFINITE
        }
    }

    /**
     * A single instance is kept so removeCallback can cancel the same runnable that postDelayed
     * queued.
     */
    private val mFinishRunnable by lazy {
        Runnable {
            runOnUiThread {
                finish()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Interrupting ends the detection loop either at the isInterrupted check or by breaking
        // its sleep.
        detectionThread?.let {
            it.interrupt()
        }
        findViewById<DigitalEditing>(R.id.correctionValueEdit).release()
        findViewById<DigitalEditing>(R.id.reflectivityEdit).release()
        AppHandlerHolder.getInstance().removeCallback(mFinishRunnable)
        AppHandlerHolder.getInstance().removeCallback(mHideTopStrongHintRunnable)
        mBodyTemperatureHelper.stopDetectionTemperature()
    }




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assist mode only when the extra equals 0; a missing extra defaults to 1, which gives
        // manual mode.
        assistMode = intent.getIntExtra("calibration_mode", 1) == 0
        initBodyTemperatureHelper()
        startCamera()
        // Settings are read and views set up only after the camera view is laid out. The range
        // string is split on "-": "35.5-37.3" gives min 35.5 and max 37.3, and a missing or
        // non-numeric part becomes 0.
        findViewById<UVCCameraTextureView>(R.id.surfaceView).doOnLayout {
            temperatureUnit = SettingsHolder.temperatureUnit
            val bodyTemperatureRange = SettingsHolder.bodyTemperatureRange
            bodyTemperatureRange.let {
                val split = it.split("-")
                minTemperature = split.getOrNull(0)?.toFloatOrNull() ?: 0f
                maxTemperature = split.getOrNull(1)?.toFloatOrNull() ?: 0f
            }
            initBodyTemperatureViews()
            if (assistMode) {
                loadVoices()
                findViewById<ViewStub>(R.id.viewStubMask).inflate()
                // Voice 325 is loaded by loadVoices just above; the short delay plays it after
                // loading is requested.
                AppHandlerHolder.getInstance().postDelayed(200L, Runnable { VoicePlayer.getInstance().playHint(325, "") })
            }
            // Arms the 60-second auto exit; finishTimerScheduled starts true to match this pending
            // post.
            AppHandlerHolder.getInstance().postDelayed(60000L, mFinishRunnable)
        }
    }

    //初始化视图
    private fun initBodyTemperatureViews() {
        //设置体温测量校准文本
        normalTemperature = if (temperatureUnit == 1) {
            // The reference label is 36 °C, converted when temperatureUnit is 1, the unit that
            // displays Fahrenheit throughout.
            getString(R.string.nz, TemperatureUtil.getFahrenheitByCelsius(36f).toString())
        } else {
            getString(R.string.rz, 36.toString())
        }
        findViewById<AppCompatTextView>(R.id.tvBodyTemperatureCalibration).text = getString(R.string.ku, normalTemperature)
        // 初始化 校准数值
        findViewById<DigitalEditing>(R.id.correctionValueEdit).let {
            it.editDialogTitle = getString(R.string.qk)
            // Seeded from the stored correction with bounds 9.9 and -9.9, the same bounds
            // adjustValue clamps to. Each change is saved, restarts the exit timer and redisplays
            // the last raw reading with the new correction.
            it.setDefaultValue(SettingsHolder.bodyTemperatureCorrectionValue, 9.9f, -9.9f)
            it.contentChangeListener = { value ->
                SettingsHolder.bodyTemperatureCorrectionValue = value
                scheduleFinishRunnable()
                updateBodyTemperature(calibratedTemperature)
                Logger.logInfo("校准值变化: $value")
            }
            // Routed to showErrorHint, which throttles the dialog to one per 2000 ms.
            it.disableClicks = {
                showErrorHint()
            }
        }
        //初始化反射率
        findViewById<DigitalEditing>(R.id.reflectivityEdit).let {
            // Reflectivity is edited as an integer in steps of 1 within 10..99, with no sign
            // shown. Changes are rounded and pushed to both the helper and the settings.
            it.showSymbol = false
            it.adjustedValue = 1f
            it.editDialogTitle = getString(R.string.qp)
            it.isIntCalculation = true
            it.contentChangeInterval = 200
            it.setDefaultValue((SettingsHolder.bodyTemperatureReflectivity).toFloat(), 99f, 10f)
            it.disableClicks = {
                showErrorHint()
            }
            it.contentChangeListener = { value: Float ->
                mBodyTemperatureHelper.setReflectivity(value.roundToInt())
                SettingsHolder.bodyTemperatureReflectivity = value.roundToInt()
                Logger.logInfo("反射率变化: ${value.roundToInt()}")
                scheduleFinishRunnable()
            }
        }

        //关闭按钮
        findViewById<AppCompatButton>(R.id.btClose).setOnClickListener {
            // Closing is allowed in assist mode or when the last shown temperature lies inside the
            // range; otherwise an error dialog names the normal temperature.
            if (assistMode || bodyTemperatureIsNormal) {
                finish()
            } else {
                showErrorHintDialog(getString(R.string.qf, normalTemperature))
            }
        }
        findViewById<AppCompatButton>(R.id.btRoomTemperatureCalibration).setOnClickListener {
            showRoomTemperatureDialog()
        }
        val animation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            interpolator = LinearInterpolator()
            duration = 1200L
            repeatCount = Animation.INFINITE
            fillAfter = true
            startOffset = 10L
        }

        findViewById<AppCompatImageView>(R.id.ivBodyTemperature).animation = animation
        // In assist mode room calibration is disabled and greyed. The local reflectivity is seeded
        // from settings so adjustValue steps from the stored value.
        if (assistMode) {
            findViewById<AppCompatButton>(R.id.btRoomTemperatureCalibration).let {
                it.isEnabled = false
                it.setTextColor(ColorHelper.getColor(this, R.color.rr))
            }
            reflectivity = SettingsHolder.bodyTemperatureReflectivity
        }
    }

    //房间温度校准弹窗
    private fun showRoomTemperatureDialog() {
        val view: View = LayoutInflater.from(this).inflate(R.layout.ce, null)
        mRTTvView = view.findViewById<AppCompatTextView>(R.id.wp)
        // Shows the whole-degree room temperature last computed by showRoomTemperature until the
        // next reading refreshes it with decimals.
        mRTTvView!!.let {
            it.text = if (temperatureUnit == 1) {
                getString(R.string.nz, TemperatureUtil.getFahrenheitByCelsius(roomTemperature.toFloat()).toString())
            } else {
                getString(R.string.rz, roomTemperature.toString())
            }
        }
        roomTempEditing = view.findViewById(R.id.rm)
        roomTempEditing!!.let {
            it.editDialogTitle = getString(R.string.qk)
            // Room correction is bounded to ±99.99. Changes are saved, copied into
            // mRTCalibrationValue and applied at once to the last raw room reading.
            it.setDefaultValue(SettingsHolder.roomTemperatureCorrectionValue, 99.99f, -99.99f)
            it.showEditDialog = false
            it.changeEditState(false)
            it.contentChangeListener = { value ->
                SettingsHolder.roomTemperatureCorrectionValue = value
                mRTCalibrationValue = value
                showRoomTemperature(rawRoomTemperature)
            }
        }
        val builder = DeleteDialog.Builder(this).setView(view)
        val dialog = builder.create()
        view.findViewById<View>(R.id.qk).setOnClickListener { dialog.dismiss() }
        // Dismissal clears dialogShowing so face callbacks resume, and restarts the exit
        // countdown.
        dialog.setOnDismissListener {
            scheduleFinishRunnable()
            dialogShowing = false
        }
        dialog.show()
        dialog.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setWindowAnimations(R.style.nk)
        }
        // Set after show so face callbacks stop driving the banner while the dialog is up.
        dialogShowing = true
        scheduleFinishRunnable()
    }





    private fun initBodyTemperatureHelper() {

        // Loaded before the helper starts so the first room reading already includes the stored
        // correction.
        mRTCalibrationValue = SettingsHolder.roomTemperatureCorrectionValue
        val config = BodyTemperatureHelper.Config()
        config.detectMode = 0
        // 400 ms between automatic readings; the helper is only started later, in
        // onCameraOpenSuccess.
        config.autoDetectInterval = 400L//自动测温间隔时间
        config.temperatureResultCallback = object : TemperatureResultCallback {
            override fun onFailure(code: Int) {
                // Failure code 1 opens one reboot dialog; the flag blocks repeats until the
                // dialog's callback clears it.
                if (code == 1 && !rebootDialogShowing) {
                    rebootDialogShowing = true
                    DialogUtil.showRebootDialog(this@BodyTemperatureCalibrationActivity, getString(R.string.p5), 10) { rebootDialogShowing = false }
                }
            }

            // showRoomTemperature posts its own UI work. The body value is stored plus 1 before
            // correction: bodyTemp 34.2 becomes 35.2, and with a correction of 0.3 it shows 35.5.
            override fun onTemperature(roomTemp: Float, bodyTemp: Float) {
                Logger.logInfo("更新数据: $roomTemp  $bodyTemp")
                rawRoomTemperature = roomTemp
                showRoomTemperature(rawRoomTemperature)
                runOnUiThread {
                    calibratedTemperature = FloatMath.add(bodyTemp, 1f)
                    updateBodyTemperature(calibratedTemperature)
                }
            }
        }
        mBodyTemperatureHelper = BodyTemperatureHelper(config, this)
    }

    private fun startCamera() {
        val cameraListener = object : CameraListener {
            override fun onVLCameraPreview(data: ByteArray?) {
                // Only visible-light frames go to face detection; infrared frames are dropped.
                data?.let { mFacePassFaceDetection.onVLPreviewFrame(it) }
            }

            override fun onIRCameraPreview(data: ByteArray?) {}
            override fun onCameraError() {
                Logger.logError("相机打开异常 ---------- ")
                // A camera open error logs and reboots the device.
                DeviceUtils.reboot()
            }

            override fun onCameraOpenSuccess() {
                runOnUiThread {
                    val ivCamera = findViewById<AppCompatImageView>(R.id.ivCamera)
                    ivCamera.visibility = View.GONE
                }
                // Face detection and temperature polling start only once the camera has opened.
                startDetectionThread()
                mBodyTemperatureHelper.startDetectTemperature()
            }
        }
        CameraController.bindToLifecycle(this, this, findViewById(R.id.surfaceView), cameraListener)
    }

    private fun startDetectionThread() {
        detectionThread = object : Thread() {
            override fun run() {
                try {
                    // An interrupt during sleep throws InterruptedException, which the empty catch
                    // turns into a quiet thread exit.
                    while (!isInterrupted) {
                        mFacePassFaceDetection.detection()
                        sleep(200L)
                    }
                } catch (_: InterruptedException) {
                }
            }
        }
        detectionThread!!.start()
    }

    private fun updateBodyTemperature(newValue: Float) {
        // Adds the correction, rounds to one decimal and skips repeats. Unchanged readings neither
        // refresh the views nor count toward stableCount.
        val roundedValue = FloatMath.round(FloatMath.add(newValue, findViewById<DigitalEditing>(R.id.correctionValueEdit).digital), 1)
        if (lastBodyTemperature == roundedValue) return
        if (roundedValue < minTemperature || roundedValue > maxTemperature) {
            findViewById<AppCompatImageView>(R.id.ivBodyTemperature).setImageResource(R.drawable.gx)
            findViewById<AppCompatTextView>(R.id.tvBodyTemperature).setTextColor(ColorHelper.getColor(this, R.color.s0))
            // Reached only when out of range, so greater means above max; it picks the guideline
            // text, and assist mode always shows its own text.
            val greater = roundedValue >= minTemperature
            findViewById<AppCompatTextView>(R.id.tvReflectivityGuidelines).text = if (assistMode) {
                getString(R.string.l2)
            } else if (greater) {
                getString(R.string.qu)
            } else {
                getString(R.string.qv)
            }
            findViewById<AppCompatTextView>(R.id.tvReflectivityGuidelines).setTextColor(ColorHelper.getColor(this, R.color.s0))
            bodyTemperatureIsNormal = false
        } else {
            findViewById<AppCompatImageView>(R.id.ivBodyTemperature).setImageResource(R.drawable.gy)
            findViewById<AppCompatTextView>(R.id.tvBodyTemperature).setTextColor(ColorHelper.getColor(this, R.color.rv))
            findViewById<AppCompatTextView>(R.id.tvReflectivityGuidelines).text = getString(R.string.lk)
            findViewById<AppCompatTextView>(R.id.tvReflectivityGuidelines).setTextColor(ColorHelper.getColor(this, R.color.s4))
            bodyTemperatureIsNormal = true

        }

        // The text size is applied once, on the first reading displayed.
        if (needResetTextSize) {
            findViewById<AppCompatTextView>(R.id.tvBodyTemperature).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.g9))
            needResetTextSize = false
        }
        findViewById<AppCompatTextView>(R.id.tvBodyTemperature).text = if (temperatureUnit == 1) {
            TemperatureUtil.getFahrenheitByCelsius(roundedValue).toString()
        } else {
            roundedValue.toString()
        }
        // Stored in Celsius even when Fahrenheit is displayed, so comparisons and adjustValue stay
        // in Celsius.
        lastBodyTemperature = roundedValue
        if (assistMode) {
            // The assist window is 34.5..36 inclusive. Outside it, higher is true only for
            // readings above 36, and the stable run restarts at 0.
            if (roundedValue >= 34.5f && roundedValue <= 36f) {
                stableCount++
            } else {
                adjustValue(roundedValue > 34.5f)
                stableCount = 0
            }
            completeCalibrationIfStable()
        }
    }

    //调整值
    private fun adjustValue(higher: Boolean) {
        // At most one adjustment per 2000 ms.
        if (TimeUtils.isIntervalTimePeriod(lastAdjustTime, 2000L)) return
        // Once reflectivity sits at a bound, the correction is solved directly instead. Example:
        // calibratedTemperature 33.0 gives correction 2.3, so the display shows 35.3.
        // lastAdjustTime is set before the recursive update, so a clamped result still outside the
        // window returns at the throttle instead of recursing again.
        if (reflectivity == 10 || reflectivity == 99) {
            lastAdjustTime = System.currentTimeMillis()
            var correction = FloatMath.subtract(35.3f, calibratedTemperature)
            if (correction > 9.9f) correction = 9.9f else if (correction < -9.9f) correction = -9.9f
            findViewById<DigitalEditing>(R.id.correctionValueEdit).setValue(correction)
            SettingsHolder.bodyTemperatureCorrectionValue = correction
            updateBodyTemperature(calibratedTemperature)
        } else {
            // The step is 3 for readings within 30..40, otherwise three times the distance from
            // 35. Example: 25.0 gives a step of 30. Too high raises reflectivity, too low lowers
            // it, clamped to 10..99.
            val difference: Int = (abs(35 - lastBodyTemperature) * 3).toInt()
            val adjustment = if (lastBodyTemperature >= 30f && lastBodyTemperature <= 40f) 3 else difference
            if (higher) {
                reflectivity += adjustment
            } else {
                reflectivity -= adjustment
            }
            if (reflectivity < 10) {
                reflectivity = 10
            } else if (reflectivity > 99) {
                reflectivity = 99
            }
            lastAdjustTime = System.currentTimeMillis()
            mBodyTemperatureHelper.setReflectivity(reflectivity)
            findViewById<DigitalEditing>(R.id.reflectivityEdit).setValue(reflectivity.toFloat())
        }
    }

    //判断稳定是否结束
    private fun completeCalibrationIfStable() {
        // Needs three consecutive in-window changed readings. It then clears the calibration mode
        // in settings and in the shared LiveData, plays voice 326, unloads voices after 500 ms and
        // finishes.
        if (stableCount >= 3) {
            SettingsHolder.btCalibrationMode = 0
            BaseVerificationFragment.mSettingConfigLiveData.value = SettingConfig(calibrationMode = 0)
            VoicePlayer.getInstance().playHint(326, "")
            AppHandlerHolder.getInstance().postDelayed(500L, Runnable { unloadVoices() })
            finish()
        }
    }

    //show 房间温度
    private fun showRoomTemperature(newValue: Float) {
        // Raw plus room correction: 24.6 with -0.3 gives 24.3. The dialog shows the decimal value,
        // while the main label shows the rounded 24 and is only rewritten when that whole number
        // changes.
        val updatedTemp = FloatMath.add(newValue, mRTCalibrationValue)
        runOnUiThread {
            mRTTvView?.let {
                it.text = if (temperatureUnit == 1) {
                    getString(R.string.nz, TemperatureUtil.getFahrenheitByCelsius(updatedTemp).toString())
                } else {
                    getString(R.string.rz, updatedTemp.toString())
                }
            }
            if (roomTemperature != updatedTemp.roundToInt()) {
                roomTemperature = updatedTemp.roundToInt()
                val temperatureText = if (temperatureUnit == 1) {
                    getString(R.string.nz, TemperatureUtil.getFahrenheitByCelsius(roomTemperature.toFloat()).roundToInt().toString())
                } else {
                    getString(R.string.rz, roomTemperature.toString())
                }
                findViewById<AppCompatTextView>(R.id.tvRoomTemperature).text = temperatureText
            }
        }
    }

    private fun showTopStrongReminderText(message: String) {
        findViewById<AppCompatTextView>(R.id.tvTopStrongReminder).text = message
        // In assist mode the banner is pinned in place with the error styling and the spinner
        // stopped, with no auto-hide.
        if (assistMode) {
            stopLoadingAnimation()
            findViewById<LinearLayout>(R.id.llTopStrongReminder).apply {
                setPadding(DimenUtils.getDp(20), 0, DimenUtils.getDp(20), 0)
                setBackgroundResource(R.drawable.f7)
                translationY = 0f
            }
            findViewById<AppCompatTextView>(R.id.tvTopStrongReminder).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.g8))
                setTextColor(ColorHelper.getColor(this@BodyTemperatureCalibrationActivity, R.color.dp))
            }
        } else {
            // In manual mode the banner slides in over 50 ms if hidden, and any pending hide is
            // replaced by a new 2000 ms one.
            if (findViewById<LinearLayout>(R.id.llTopStrongReminder).translationY != 0f)
                findViewById<LinearLayout>(R.id.llTopStrongReminder).animate().translationY(0f).setInterpolator(AccelerateInterpolator()).setDuration(50L).start()
            val handler = AppHandlerHolder.getInstance()
            handler.removeCallback(mHideTopStrongHintRunnable)
            handler.postDelayed(2000L, mHideTopStrongHintRunnable)
        }
    }

    private fun hideTopStrongReminder() {
        // In assist mode "hiding" swaps the banner back to the loading state rather than moving
        // it.
        if (assistMode) {
            showTopStrongReminder()
        } else if (findViewById<LinearLayout>(R.id.llTopStrongReminder).translationY != -128f) {
            // Slides the banner 128 px up, out of view, unless it is already there.
            findViewById<LinearLayout>(R.id.llTopStrongReminder).animate().translationY(-128f).setInterpolator(DecelerateInterpolator()).setDuration(50L).start()
        }
    }

    private fun showTopStrongReminder() {
        // The loading stub is inflated only once; loadingView guards re-inflation and the
        // animation helpers.
        if (loadingView == null) {
            loadingView = findViewById<ViewStub>(R.id.viewStubLoading).inflate()
            val layoutParams = findViewById<ImageView>(R.id.ivBlueLoading).layoutParams
            layoutParams?.apply {
                height = DimenUtils.getDp(46)
                width = DimenUtils.getDp(46)
                findViewById<ImageView>(R.id.ivBlueLoading).layoutParams = this
            }
        }
        findViewById<LinearLayout>(R.id.llTopStrongReminder).apply {
            setPadding(DimenUtils.getDp(30), 0, DimenUtils.getDp(20), 0)
            setBackgroundResource(R.drawable.fc)
            translationY = 0f
        }
        findViewById<AppCompatTextView>(R.id.tvTopStrongReminder).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.d9))
            setTextColor(ColorHelper.getColor(this@BodyTemperatureCalibrationActivity, R.color.rv))
            text = getString(R.string.l2)
        }
        startLoadingAnimation()
    }

    private fun startLoadingAnimation() {
        if (loadingView == null) return
        findViewById<ImageView>(R.id.ivBlueLoading).setImageResource(R.drawable.gu)
        findViewById<ImageView>(R.id.ivBlueLoading).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivBlueLoading).animation = blueLoadingAnimation
        blueLoadingAnimation.start()
    }

    private fun stopLoadingAnimation() {
        if (loadingView == null) return
        findViewById<ImageView>(R.id.ivBlueLoading).setImageDrawable(null)
        findViewById<ImageView>(R.id.ivBlueLoading).visibility = View.GONE
        blueLoadingAnimation.cancel()
    }

    private fun changeEditState(allowEdit: Boolean) {
        if (!assistMode) {
            // Editors are toggled only in manual mode; assist mode leaves them as set.
            findViewById<DigitalEditing>(R.id.reflectivityEdit)?.changeEditState(allowEdit)
            findViewById<DigitalEditing>(R.id.correctionValueEdit)?.changeEditState(allowEdit)
        }
    }

    private fun loadVoices() {
        // Voices are registered under ids 325 and 326 for playHint; they are unloaded after
        // calibration completes.
        VoicePlayer.getInstance().loadVoice(R.raw.bq, 325)
        VoicePlayer.getInstance().loadVoice(R.raw.br, 326)
    }

    private fun unloadVoices() {
        VoicePlayer.getInstance().unloadVoice(325)
        VoicePlayer.getInstance().unloadVoice(326)
    }

    companion object {

        /**
         * Pass preMode 0 for assist mode; any other value gives manual mode.
         */
        fun prepareIntent(context: Context, preMode: Int): Intent {
            return Intent(context, BodyTemperatureCalibrationActivity::class.java).apply {
                putExtra("calibration_mode", preMode)
            }
        }
    }
    private fun showErrorHint() {
        // A zero time means no hint has been shown yet; otherwise hints are limited to one per
        // 2000 ms, and each shown hint restarts the exit timer.
        if (lastErrorHintTime != 0L && TimeUtils.isIntervalTimePeriod(lastErrorHintTime, 2000L)) return
        scheduleFinishRunnable()
        this.showErrorHintDialog(getString(R.string.ns))
        lastErrorHintTime = System.currentTimeMillis()
    }
    private fun scheduleFinishRunnable() {  // 重新开始1分钟无操作自动退出计时
        val handler = AppHandlerHolder.getInstance()
        // Removing before posting restarts the 60 s countdown from now instead of queueing a
        // second exit.
        handler.removeCallback(mFinishRunnable)
        handler.postDelayed(60000L, mFinishRunnable)
    }
}
