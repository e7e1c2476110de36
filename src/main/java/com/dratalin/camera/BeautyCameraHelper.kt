/*
 * Connects a UVCCameraTextureView to the shared PreviewEngine and PreviewRenderer to show a
 * beauty-filtered preview. onCreate configures the engine and listens for surface events, and
 * onResume registers this object as the renderer's camera and capture callback. When the surface
 * becomes available, the renderer is bound to it, and each preview frame is copied and sent to the
 * CameraListener. Still images are requested with takePicture and arrive later in onCapture, which
 * stores them in captureBuffer; getCaptureData polls that field, encodes the image and clears it.
 */
package com.dratalin.camera

import android.app.Activity
import android.graphics.SurfaceTexture
import android.view.TextureView
import com.cgfay.cameralibrary.engine.PreviewEngine
import com.cgfay.cameralibrary.engine.listener.OnCameraCallback
import com.cgfay.cameralibrary.engine.listener.OnCaptureListener
import com.cgfay.cameralibrary.engine.model.AspectRatio
import com.cgfay.cameralibrary.engine.render.PreviewRenderer
import com.dratalin.BitmapUtils
import com.dratalin.CameraCommands
import com.dratalin.CameraConfig
import com.dratalin.CameraListener
import androidx.lifecycle.DefaultLifecycleObserver
import com.dratalin.DeviceConfig
import androidx.lifecycle.LifecycleOwner
import com.dratalin.SettingsHolder
import com.dratalin.logInfo
import com.serenegiant.widget.UVCCameraTextureView
import java.nio.ByteBuffer

class BeautyCameraHelper(
    val activity: Activity,
    val cameraView: UVCCameraTextureView,
    val cameraCallback: CameraListener
) : DefaultLifecycleObserver, OnCameraCallback, OnCaptureListener,
    TextureView.SurfaceTextureListener, CameraCommands {
    /**
     * Flipped by switchCamera and starts false, so the first switch uses irOrientation.
     */
    private var useIrCamera = false
    /**
     * Volatile so that each read in the polling loop of getCaptureData sees the latest write made
     * by onCapture on any thread.
     */
    @Volatile
    private var captureBuffer: ByteBuffer? = null
    private var captureWidth: Int = 0
    private var captureHeight: Int = 0
    /**
     * Lets only one getCaptureData caller at a time request, poll and clear the buffer.
     */
    private val captureLock = Any()
    /**
     * The dimensions are stored before the volatile buffer, so a reader that sees the new buffer
     * also sees its size.
     */
    private fun setCaptureBuffer(captureBuffer: ByteBuffer?, width: Int, height: Int) {
        this.captureWidth = width
        this.captureHeight = height
        this.captureBuffer = captureBuffer
        logInfo("BeautyCameraHelper setCaptureBuffer ${captureBuffer == null}")
    }

    private fun getCaptureBuffer() = captureBuffer
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        PreviewEngine.from(activity)
            .setCameraRatio(AspectRatio.Ratio_16_9)
            .orientation(CameraConfig.instance.vlOrientation)
            .showFacePoints(false)
            .showFps(false)
            .backCamera(true)
            .beautyComplexionIntensity(SettingsHolder.brightenIntensity)
            .beautySmoothIntensity(SettingsHolder.smoothIntensity)
            .isOpenBeauty(SettingsHolder.isOpenBeauty)
        cameraView.surfaceTextureListener = this
    }

    override fun onPreviewCallback(frame: ByteArray?) {
        // Copying gives the listener its own array, apart from the engine's frame; a null frame is
        // passed on as null.
        cameraCallback.onVLCameraPreview(frame?.copyOf())
        PreviewRenderer.getInstance().requestRender()
    }

    override fun onCameraOpened() {
    }

    override fun capture() {
        // Skips a new request while an earlier capture is still waiting to be consumed.
        if (getCaptureBuffer() == null) {
            PreviewRenderer.getInstance().takePicture()
        }
    }

    /**
     * Returns the encoded image, or an empty string if none arrives within timeout milliseconds;
     * with a timeout of zero or less, only an already pending buffer is used.
     */
    override fun getCaptureData(timeout: Long): String {
        synchronized(captureLock) {
            capture()
            var capture: ByteBuffer? = getCaptureBuffer()
            val sTime = System.currentTimeMillis()
            // Spin until onCapture delivers a frame or the timeout runs out
            while (capture == null && System.currentTimeMillis() - sTime < timeout) {
                capture = getCaptureBuffer()
            }
            if (capture != null) {
                val width = captureWidth
                val height = captureHeight
                // Both axes use the same factor, so the aspect ratio is kept. For example, a
                // 1920x1080 capture with a target height of 540 gives a factor of 0.5, or about
                // 960x540.
                val scaleY =
                    DeviceConfig.UPLOAD_RECORD_PICTURE_HEIGHT.toFloat() / captureHeight
                val scaleX = scaleY
                val bitmap = BitmapUtils.bufferToBitmap(capture, width, height, 180f, scaleX, scaleY)
                val result = BitmapUtils.bitmapToString(bitmap)
                // Clearing the buffer lets the next call start a fresh takePicture; the dimensions
                // are left as they are.
                setCaptureBuffer(null, captureWidth, captureHeight)
                return result
            }
            return ""
        }
    }

    override fun onCapture(buffer: ByteBuffer?, width: Int, height: Int) {
        setCaptureBuffer(buffer, width, height)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Runs on every resume and registers this object for frames and captures before the
        // renderer is initialized.
        PreviewRenderer.getInstance()
            .setCameraCallback(this)
            .setCaptureFrameCallback(this)
            .initRenderer(activity.applicationContext)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    /**
     * Only detaches the surface listener; the renderer is not unbound here.
     */
    override fun releaseCamera() {
        cameraView.surfaceTextureListener = null
    }

    override fun reopenVLCamera() {
        PreviewRenderer.getInstance().reopenCamera(0)
    }

    /**
     * The surface is bound and the preview sized before the listener hears that the camera is
     * opening.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        PreviewRenderer.getInstance().bindSurface(surface)
        PreviewRenderer.getInstance().changePreviewSize(width, height)
        cameraCallback.onCameraOpening()
        logInfo("BeautyCameraHelper : onSurfaceTextureAvailable")
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        PreviewRenderer.getInstance().changePreviewSize(width, height)
        logInfo("BeautyCameraHelper : onSurfaceTextureSizeChanged")
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        PreviewRenderer.getInstance().unbindSurface()
        cameraCallback.onCameraClose()
        logInfo("BeautyCameraHelper : onSurfaceTextureDestroyed")
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    override fun reopenIRCamera() = super.reopenIRCamera()
    override fun switchCamera() {
        // The flag is toggled first, so the new camera's orientation is chosen.
        useIrCamera = !useIrCamera
        val degree = if (useIrCamera) {
            CameraConfig.instance.irOrientation
        } else {
            CameraConfig.instance.vlOrientation
        }
        PreviewRenderer.getInstance().switchCamera(degree)
    }
}
