/*
 * Picks a camera helper (USB, beauty or common) from isUsbCamera and SettingsHolder.isOpenBeauty,
 * ties it to the lifecycle, and passes its frames through cameraStateListener to the caller's
 * listener. That inner listener stamps frame times and resets the retry counters.
 * CheckCameraStateRunnable reads those fields on the shared app handler to detect stalled streams.
 * Outside the beauty path, capture sets mIsCapture so the next visible-light frame lands in
 * captureData, which getCaptureData polls under captureLock and turns into Base64. releaseCamera
 * unregisters and releases the helper, and reInitCamera builds a new one.
 */
package com.dratalin

import android.app.Activity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.dratalin.camera.BeautyCameraHelper
import com.dratalin.camera.CommonCameraHelper
import com.dratalin.camera.UsbCameraHelper
import com.serenegiant.widget.UVCCameraTextureView
import java.util.concurrent.atomic.AtomicBoolean

class CameraController private constructor(
    private val lifecycleOwner: LifecycleOwner,
    val activity: Activity,
    private val textureView: UVCCameraTextureView?,
    val listener: CameraListener
) : CameraCommands {

    companion object Factory {

        /**
         * 新建一个相机，用完记得release
         */
        fun bindToLifecycle(
            lifecycleOwner: LifecycleOwner,
            activity: Activity,
            textureView: UVCCameraTextureView?,
            listener: CameraListener
        ): CameraController {
            return CameraController(lifecycleOwner, activity, textureView, listener)
        }

    }

    /**
     * Volatile so a frame stored by the preview callback is seen by the polling loop in
     * getCaptureData.
     */
    @Volatile
    private var captureData: ByteArray? = null

    /**
     * 是否处于释放状态
     */
    private var released = false

    /**
     * Time of the last switch that went through; it starts at 0 and is updated only when a switch
     * is not throttled.
     */
    private var lastSwitchTime = 0L

    /**
     * 可见光重试次数
     */
    var suNoCount = 0

    /**
     * 红外重试次数
     */
    var irNoCount = 0

    /**
     * 上一次可见光数据
     */
    var lastSuNoDataTime: Long = -1

    /**
     * 上一次红外数据
     */
    var lastIRDataTime: Long = -1

    /**
     * Declared before camera so it is already set when createCamera runs during construction and
     * hands it to the helper.
     */
    private val cameraStateListener = object : CameraListener {
        override fun onCameraOpening() {

            // Resetting both times to -1 makes the watchdog treat the streams as silent and lets
            // the next visible frame fire onCameraOpenSuccess again.
            lastSuNoDataTime = -1
            lastIRDataTime = -1
            AppHandlerHolder.Singleton.getInstance().handler.postDelayed(checkCameraStateRunnable, 1500)
        }


        override fun onIRCameraPreview(bs: ByteArray?) {
            listener.onIRCameraPreview(bs)
            irNoCount = 0
            lastIRDataTime = System.currentTimeMillis()

        }

        override fun onVLCameraPreview(bs: ByteArray?) {


            // The pending request is cleared before storing, so exactly the first frame after
            // capture() is kept.
            if (mIsCapture.get()) {
                mIsCapture.set(false)
                captureData = bs
            }

            // A time of -1 means no visible frame since opening or construction, so success is
            // reported once per opening.
            if (lastSuNoDataTime == -1L) {
                listener.onCameraOpenSuccess()
            }
            listener.onVLCameraPreview(bs)
            suNoCount = 0
            lastSuNoDataTime = System.currentTimeMillis()
        }

        override fun onCameraClose() {
            AppHandlerHolder.Singleton.getInstance().handler.removeCallbacks(checkCameraStateRunnable)
        }

        override fun onCameraError() {
            super.onCameraError()
        }

        override fun onCameraOpenSuccess() {
            super.onCameraOpenSuccess()
        }
    }

    internal var camera: CameraCommands = createCamera()

    /**
     * Lazy creation keeps one runnable instance, which lets removeCallbacks(checkCameraStateRunnable) cancel the same
     * object that was posted.
     */
    private val checkCameraStateRunnable: CheckCameraStateRunnable by lazy { CheckCameraStateRunnable(this) }


    /**
     * All three branches require a non-null textureView, and each new helper is added as a
     * lifecycle observer.
     */
    fun createCamera(): CameraCommands {
        return if (isUsbCamera()) {
            UsbCameraHelper.getInstance(activity, textureView!!, cameraStateListener).also {
                lifecycleOwner.lifecycle.addObserver(it)
            }
        } else {
            if (SettingsHolder.isOpenBeauty) {
                BeautyCameraHelper(
                    activity,
                    textureView!!,
                    cameraStateListener
                ).also {
                    lifecycleOwner.lifecycle.addObserver(it)
                }
            } else {
                CommonCameraHelper(textureView!!, cameraStateListener).also {
                    lifecycleOwner.lifecycle.addObserver(it)
                }
            }
        }
    }

    /**
     * The beauty non-USB path captures inside the helper; the other paths only flag the next
     * preview frame.
     */
    override fun capture() {

        if (!isUsbCamera()) {
            if (SettingsHolder.isOpenBeauty) {
                camera.capture()
                return
            }
        }

        // No new request is made while a stored frame is still waiting to be read.
        if (captureData == null) {
            mIsCapture.set(true)
        }

    }

    /**
     * Returns a Base64 image of one visible-light frame, or an empty string if none arrived before
     * the wait ended.
     */
    override fun getCaptureData(timeout: Long): String {

        if (!isUsbCamera()) {
            if (SettingsHolder.isOpenBeauty) {
                return camera.getCaptureData()
            }
        }

        // The lock serializes callers, so one call's reset of captureData cannot drop a frame
        // another call is waiting for.
        synchronized(captureLock) {
            // A frame left over from an earlier call that timed out is dropped before asking for one.
            captureData = null
            capture()
            val startTime = System.currentTimeMillis()

            // Spins while no frame is stored and isIntervalTimePeriod(startTime, timeout) still
            // holds.
            while ((captureData == null) && TimeUtils.isIntervalTimePeriod(
                    startTime,
                    timeout
                )
            );

            if (captureData != null) {
                val config: CameraConfig = CameraConfig.getInstance()

                // Frame size and orientation come from the visible-light settings in CameraConfig.
                val res = BitmapUtils.yuvToBase64(
                    captureData!!,
                    config.visibleLightWidth,
                    config.visibleLightHeight,
                    0,
                    config.visibleLightOrientation,
                    105L
                )
                // Cleared so a later call cannot return the same frame.
                captureData = null
                return res
            }

        }
        return ""
    }

    /**
     * 是否相机已释放
     *
     * @return true 已释放 false 未释放
     */
    fun isReleaseCamera(): Boolean {
        return released
    }

    /**
     * 重新初始化相机
     */
    fun reInitCamera() {
        camera = createCamera()
        released = false
    }

    override fun releaseCamera() {
        // The helper is unregistered only when cast gives a non-null observer.
        TimeUtils.cast<LifecycleObserver>(camera)?.let {
            lifecycleOwner.lifecycle.removeObserver(it)
        }
        camera.releaseCamera()
        // Only a flag; setReleaseCamera and reInitCamera can change it without touching the
        // helper.
        released =true
    }

    override fun reopenIRCamera() {
        super.reopenIRCamera()
    }

    override fun reopenVLCamera() {
        super.reopenVLCamera()
    }

    /**
     * 设置相机已释放
     *
     * @param isRelease true 已释放 false 未释放
     */
    fun setReleaseCamera(isRelease: Boolean) {
        released = isRelease
    }

    override fun switchCamera() {

        Logger.logInfo("CameraHelper switchCamera")

        // A call is ignored when isIntervalTimePeriod(lastSwitchTime, 500) holds, and such a call
        // leaves lastSwitchTime unchanged.
        if (TimeUtils.isIntervalTimePeriod(lastSwitchTime, 500)) {
            return
        }

        lastSwitchTime = System.currentTimeMillis()
        camera.switchCamera()
    }

    private val mIsCapture: AtomicBoolean by lazy {
        AtomicBoolean(false)
    }

    /**
     * Guards the clear, request and wait steps in getCaptureData.
     */
    private val captureLock = Any()

}
