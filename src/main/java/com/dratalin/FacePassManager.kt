/*
 * Keeps one shared FacePass SDK handler for the process: it starts the SDK, builds the config used
 * for detection and recognition, passes camera frames in for detection, and runs recognition
 * against named local groups. `init` must succeed first, because most methods go through the
 * nullable `mFacePassHandler` and do nothing or return null while it is unset. The handler holds
 * two configs: `config` for detection and recognition, and `addFaceConfig` for enrolling faces.
 * `setIDCardRecognizeConfig` switches both to ID-card values and saves the add-face thresholds in
 * `blurThreshold` and `faceMinThreshold`, so that `resetIDCardRecognizeConfig` can put them back.
 */
package com.dratalin

import android.util.Log
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import mcv.facepass.FacePassHandler
import mcv.facepass.types.FacePassConfig
import mcv.facepass.types.FacePassDetectionResult
import mcv.facepass.types.FacePassImage
import mcv.facepass.types.FacePassModel
import mcv.facepass.types.FacePassPose
import mcv.facepass.types.FacePassRecognitionResult

class FacePassManager {
    companion object {
        val instance: FacePassManager
            @JvmName("instance") get() = getInstance()

        // Volatile变量. Volatile修饰的成员变量在每次被线程访问时，都强迫从共享内存中重读该成员变量的值。
        @Volatile
        private var INSTANCE: FacePassManager? = null

        /**
         * Uses double-checked locking on the volatile field. The `DeviceConfig` level confidences
         * are written only by the thread that creates the instance; later calls return the cached
         * object without touching them.
         */
        fun getInstance(): FacePassManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: FacePassManager().also {
                    /**
                     * 设置各识别等级对应的置信度
                     */
                    with(DeviceConfig) {
                        LEVEL_SPEED_PRIORITY = 62.45f
                        LEVEL_NORMAL = 72.45f
                        LEVEL_PRECISION = 82.45f
                    }
                    // The instance is published only after the levels are written, so any thread
                    // that reads it through the volatile field also sees those levels.
                    INSTANCE = it
                }
            }
        }
    }


    /**
     * Face Pass 识别服务类
     */
    internal var mFacePassHandler: FacePassHandler? = null

    /**
     * 人脸识别授权是否通过
     */
    var isAuthorize = false

    private val mMainScope by lazy {
        MainScope()
    }

    /**
     * 根据摄像头类型确定图像旋转角度
     */
    internal val rotation by lazy {
        // Runs once, because the property is lazy, so a later change to `cameraType` is not picked
        // up. For example, type 2 gives 180 degrees, and any unlisted type such as 3 falls back to
        // 270.
        when (CameraConfig.getInstance().cameraType) {
            1 -> 0

            2 -> 180

            4 -> 270

            5 -> 90

            else -> 270
        }
    }

    /**
     * 添加人脸时的图片质量阈值，切换到身份证识别配置时保存，恢复时使用
     */
    private var blurThreshold = 0.6f

    /**
     * 添加人脸时的最小人脸阈值，切换到身份证识别配置时保存，恢复时使用
     */
    private var faceMinThreshold = 25

    /**
     * 获取 Files Root Path
     */
    private val fileRootPath
        get(): String {
            // Creates the directory on every read if it is missing; the result of `mkdirs` is not
            // checked.
            val facePassDir = File(DatabaseConfig.getFacePassRootDirectory())
            if (!facePassDir.exists()) {
                facePassDir.mkdirs()
            }
            return facePassDir.absolutePath
        }

    /**
     * 构建 Face Config
     */
    private fun buildConfig(): FacePassConfig {
        // Loads every model from the app's bundled assets, so each named asset file must ship with
        // the app.
        val result = FacePassConfig()

        val manager = App.instance().assets

        // 设置模型
        result.poseBlurModel = FacePassModel.initModel(manager, "attr.pose_blur.align.av200.190630.bin")
        result.livenessModel = FacePassModel.initModel(manager, "liveness.3288CPU.rgb.int8.C.bin")
        result.searchModel = FacePassModel.initModel(manager, "feat2.arm.F.v1.0.1core.bin")
        result.detectModel = FacePassModel.initModel(manager, "detector.arm.C.bin")
        result.detectRectModel = FacePassModel.initModel(manager, "detector_rect.arm.C.bin")
        result.landmarkModel = FacePassModel.initModel(manager, "pf.lmk.float32.1015.bin")
        result.mouthOccAttributeModel = FacePassModel.initModel(manager, "attribute.mouth.occ.gray.12M.190930.bin")

        // Negative confidence levels are clamped, so a setting of -5 becomes a search threshold of
        // 0.
        result.searchThreshold = maxOf(SettingsHolder.settings.realConfidenceLevel, 0f)
        Logger.logInfo("置信度  改变：init ${result.searchThreshold}")

        /**
         * 活体检测阈值
         */
        result.livenessThreshold = 30.0f
        // 活体检测开关
        result.livenessEnabled = true
        // These main-config values are separate from the add-face config built in `init`, which
        // uses blur 0.6 from the saved field instead of 0.5.
        result.faceMinThreshold = 25
        result.poseThreshold = FacePassPose(30F, 30F, 30F)
        result.blurThreshold = 0.5f
        // 低质量光阈值
        result.lowBrightnessThreshold = 30.0f
        // 高质量光阈值
        result.highBrightnessThreshold = 230.0f
        // 适应高低光阈值当前均值与标准方差阈值
        result.brightnessSTDThreshold = 150.0f

        // 人脸属性口罩检测
        result.mouthOccAttributeEnabled = true

        // 重试次数
        result.retryCount = 9999

        // 笑脸过滤
        result.smileEnabled = false
        result.maxFaceEnabled = true
        // Uses the lazily cached rotation, so the main config and `fileRootPath` are fixed when
        // the handler is built.
        result.rotation = rotation
        result.fileRootPath = fileRootPath
        return result
    }

    /**
     * 喂数据给 Face Pass
     */
    fun feedFrame(
        frame: ByteArray, irFrame: ByteArray? = null
    ): FacePassDetectionResult? {
        var result: FacePassDetectionResult?
        try {
            val cameraConfig = CameraConfig.getInstance()
            // Wraps the visible-light frame using the dimensions and orientation held in the
            // camera config, so the byte array must match that size.
            val faceImage = FacePassImage(
                frame,
                cameraConfig.visibleLightWidth,
                cameraConfig.visibleLightHeight,
                cameraConfig.visibleLightOrientation,
                0
            )
            // Returns null when `init` has not created a handler. An SDK exception is logged and
            // also turned into null, so callers cannot tell the two cases apart.
            result = mFacePassHandler?.feedFrame(faceImage)
        } catch (e: Exception) {
            result = null
            Logger.logError("Face Pass: " + Log.getStackTraceString(e))
        }
        return result
    }

    /**
     * 初始化 Face Pass SDK
     */
    suspend fun init(): Boolean = suspendCoroutine { continuation ->
        FacePassHandler.initSDK(App.instance().applicationContext)

        // `suspendCoroutine` runs this block synchronously, so the loop spins on the caller's
        // thread without sleeping until the SDK reports it is available or the 20-second limit
        // passes.
        val initTime = System.currentTimeMillis()
        var lastTime = 0L
        // 每 500 毫秒检查一次 SDK 是否可用，20 秒后超时
        while (true) {
            if (!TimeUtils.isIntervalTimePeriod(lastTime, 500)) {
                lastTime = System.currentTimeMillis()

                if (FacePassHandler.isAvailable()) {
                    // The handler must exist before the group setup and the toggles below, because
                    // they all go through `mFacePassHandler`.
                    mFacePassHandler = FacePassHandler(buildConfig())

                    // 添加人脸时使用的配置
                    val deployConfigMaxFace = FacePassConfig()
                    deployConfigMaxFace.faceMinThreshold = 25
                    deployConfigMaxFace.poseThreshold = FacePassPose(30F, 30F, 30F)

                    // Takes the saved add-face blur value, which is 0.6 unless an ID-card switch
                    // has changed it.
                    deployConfigMaxFace.blurThreshold = blurThreshold
                    // 低质量光阈值
                    deployConfigMaxFace.lowBrightnessThreshold = 40.0f
                    // 高质量光阈值
                    deployConfigMaxFace.highBrightnessThreshold = 230.0f
                    // 适应高低光阈值当前均值与标准方差阈值
                    deployConfigMaxFace.brightnessSTDThreshold = 110.0f
                    deployConfigMaxFace.maxFaceEnabled = true
                    // `addFaceConfig` is kept apart from the main `config`, so enrolment
                    // thresholds do not change recognition.
                    mFacePassHandler?.addFaceConfig = deployConfigMaxFace

                    // 创建人员组
                    initFaceLocalGroups()
                    // `buildConfig` already turns liveness on, so only the disabled setting needs
                    // to be applied.
                    if (!SettingsHolder.settings.isOpenLiveDetection) {
                        livenessEnabled(SettingsHolder.settings.isOpenLiveDetection)
                    }
                    // 口罩检测， 0 时关闭
                    if (SettingsHolder.settings.maskDetection == 0) {
                        maskDetectionEnabled(false)
                    }
                    // Set only on the success path; a timeout leaves it false.
                    isAuthorize = true
                    // Each `resume` is followed by `break`, so the continuation is resumed exactly
                    // once; resuming it twice would throw.
                    continuation.resume(true)
                    break
                }
            }
            if (!TimeUtils.isIntervalTimePeriod(initTime, 20000)) {
                continuation.resume(false)
                break
            }
        }
    }

    /**
     * 初始化人员组
     */
    fun initFaceLocalGroups() {
        // Requires a successful `init`: the `!!` throws if the handler is null. If the SDK returns
        // null groups, both groups are created.
        val groups = mFacePassHandler!!.localGroups
        // 当本地人员组没有存在 facepass 人员组时，创建一个
        if (groups == null || !groups.contains("facepass")) {
            // `recognize` uses this group by default.
            mFacePassHandler!!.createLocalGroup("facepass")
        }
        // 当本地人员组没有存在 idCardGroup 人员组时，创建一个
        if (groups == null || !groups.contains("idCardGroup")) {
            mFacePassHandler!!.createLocalGroup("idCardGroup")
        }
    }

    /**
     * Reads the handler's config, changes it, then assigns it back so the handler applies the
     * change. Nothing happens if there is no handler or no config.
     */
    fun livenessEnabled(livenessEnabled: Boolean) {
        mFacePassHandler?.let { handler ->
            handler.config?.let {
                it.livenessEnabled = livenessEnabled
                this.mFacePassHandler?.config = it
            }
        }
    }

    fun maskDetectionEnabled(mouthOccAttributeEnabled: Boolean) {
        mFacePassHandler?.let { handler ->
            handler.config?.let {
                it.mouthOccAttributeEnabled = mouthOccAttributeEnabled
                this.mFacePassHandler?.config = it
                // Logs both the requested value and the value read back from the handler.
                Logger.logInfo("口罩检测是否开启：$mouthOccAttributeEnabled  ${this.mFacePassHandler?.config?.mouthOccAttributeEnabled}")
            }
        }
    }

    /**
     * 通过 Face Pass 识别出当前画面存在的人员
     */
    fun recognize(
        frame: ByteArray, groupName: String = "facepass"
    ): Array<FacePassRecognitionResult>? {
        var localRecognizeResultArray: Array<FacePassRecognitionResult>?
        try {
            // The frame is passed straight to the SDK with no `FacePassImage` wrapping, unlike
            // `feedFrame`.
            localRecognizeResultArray = mFacePassHandler?.recognize(groupName, frame)
        } catch (e: Exception) {
            localRecognizeResultArray = null
            Logger.logError("Face Pass: " + Log.getStackTraceString(e))
        }
        return localRecognizeResultArray
    }

    /**
     * 释放 Face Pass 所占用的资源
     */
    fun release() {
        // Accessing the lazy scope here creates it if it was never used, then cancels it.
        mMainScope.cancel()
        mFacePassHandler?.release()
    }

    fun resetIDCardRecognizeConfig() {
        //恢复识别参数
        val statrTime = System.currentTimeMillis()
        mFacePassHandler?.apply {
            // Writes back only the thresholds that differ from the saved values, and calls the
            // `addFaceConfig` setter only when something changed.
            addFaceConfig?.let {
                var needSet = false
                if (it.faceMinThreshold != faceMinThreshold) {
                    it.faceMinThreshold = faceMinThreshold
                    needSet = true
                }
                if (it.blurThreshold != blurThreshold) {
                    it.blurThreshold = blurThreshold
                    needSet = true
                }
                if (needSet) {
                    addFaceConfig = it
                }
            }
            val config = config
            // For example, with a setting of 75 while in ID-card mode at 70, the values differ, so
            // 75 is written back.
            val searchThreshold = maxOf(SettingsHolder.settings.realConfidenceLevel, 0f)
            if (config == null || config.searchThreshold != searchThreshold) {
                config?.searchThreshold = searchThreshold
                Logger.logInfo("置信度  改变：reset RecognizeConfig $config")
                this.config = config
            }
        }
        Logger.logInfo("Face Pass: resetIDCardRecognizeConfig 耗时：${System.currentTimeMillis() - statrTime}")
    }

    fun setIDCardRecognizeConfig() {

        //保存当前添加人脸参数并切换为身份证识别参数
        val statrTime = System.currentTimeMillis()
        // Works on the same singleton as `this`. A value is saved only when it differs from the
        // ID-card value, so a second call does not overwrite the saved 25 and 0.6 with 10 and 0.9.
        // `reset` can then restore 25 and 0.6.
        getInstance().mFacePassHandler?.apply {
            addFaceConfig?.let {
                var needSet = false
                if (it.faceMinThreshold != 10) {
                    faceMinThreshold = it.faceMinThreshold
                    it.faceMinThreshold = 10
                    needSet = true
                }
                if (it.blurThreshold != 0.9f) {
                    blurThreshold = it.blurThreshold
                    it.blurThreshold = 0.9f
                    needSet = true
                }
                if (needSet) {
                    addFaceConfig = it
                }
            }
            val config = config
            // The ID-card search threshold is fixed at 70 and does not depend on the confidence
            // setting; the config is written only when it differs.
            if (config == null || config.searchThreshold != 70f) {
                config?.searchThreshold = 70f
                Logger.logInfo("置信度  改变：idcard RecognizeConfig $config")

                this.config = config
            }
        }
        Logger.logInfo("Face Pass: setIDCardRecognizeConfig  耗时：${System.currentTimeMillis() - statrTime}")
    }

    /**
     * Changes only the main recognition config. The ID-card switch does not save or restore this
     * value.
     */
    fun updateFaceMinThreshold(faceMinThreshold: Int) {
        mFacePassHandler?.let { handler ->
            handler.config?.let {
                it.faceMinThreshold = faceMinThreshold
                this.mFacePassHandler?.config = it
            }
        }
    }

    fun updateSearchThreshold(threshold: Float) {
        mFacePassHandler?.let { handler ->
            handler.config?.let {
                // Negative thresholds are clamped, so -3 becomes 0.
                it.searchThreshold = maxOf(threshold, 0f)
                Logger.logInfo("置信度  改变：updateSearchThreshold ${it.searchThreshold}")
                this.mFacePassHandler?.config = it
            }
        }
    }

    /**
     * Changes both values on one config object and pushes them to the handler in a single
     * assignment.
     */
    fun updateThresholdAndLiveeness(threshold: Float, livenessEnabled: Boolean) {
        mFacePassHandler?.let { handler ->
            handler.config?.let {
                it.searchThreshold = maxOf(threshold, 0f)
                it.livenessEnabled = livenessEnabled
                this.mFacePassHandler?.config = it
            }
        }
    }
}
