/*
 * Shows an android.hardware.Camera preview on a UVCCameraTextureView and passes each preview frame
 * to a CameraListener. After onCreate registers the helper as the surface listener, a ready
 * surface opens the camera, sizes one reusable callback buffer and sets the orientation.
 * startPreview then applies a scale and mirror matrix and binds the surface, and a destroyed
 * surface closes the camera again. The needsTransform flag is shared by these paths, so
 * updateTransform builds its matrix once and again only after the buffer size, camera id or
 * surface changes.
 */
package com.dratalin.camera

import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.util.Log
import android.util.Size
import android.view.TextureView
import com.dratalin.CameraCommands
import com.dratalin.CameraConfig
import com.dratalin.CameraListener
import androidx.lifecycle.DefaultLifecycleObserver
import com.dratalin.DeviceUtils2
import androidx.lifecycle.LifecycleOwner
import com.dratalin.Logger
import com.serenegiant.widget.UVCCameraTextureView

class CommonCameraHelper(private val textureView: UVCCameraTextureView, private val listener: CameraListener) : CameraCommands, DefaultLifecycleObserver,
    TextureView.SurfaceTextureListener, Camera.PreviewCallback {
    private var camera: Camera? = null
    private var cameraId = 0
    private var previewSize: Size? = null
    private var displayOrientation = 0
    private var previewBuffer: ByteArray? = null
    private var viewSize = Size(0, 0)
    private var needsTransform = true

    fun openCamera() {
        try {
            camera = Camera.open(cameraId)
        } catch (e: Exception) {
            Logger.logError("CommonCameraHelper 相机打开异常：" + Log.getStackTraceString(e))
        }
        val cameraConfig = CameraConfig.getInstance()
        val width: Int
        val height: Int
        // Camera 0, or either camera when isRLKDevice is false, uses the configured visible-light
        // size; only camera 1 with isRLKDevice true gets the fixed 608x480.
        if (cameraId == 0 || !DeviceUtils2.isRLKDevice()) {
            width = cameraConfig.visibleLightWidth
            height = cameraConfig.visibleLightHeight
        } else {
            width = 608
            height = 480
        }
        previewSize = Size(width, height)
        camera?.run {
            val params = parameters
            params?.run {
                // 设置预览照片的大小
                setPreviewSize(width, height)
                // 设置保存的图片尺寸
                setPictureSize(width, height)
                // Writing the object back is what applies the sizes, since getParameters hands out
                // a copy.
                parameters = this
                // The default NV21 preview format uses 12 bits per pixel, so 640x480 needs
                // 640*480*3/2 = 460800 bytes.
                val size = width * height * 3 / 2
                // The buffer is reallocated only when the size changes, and a new size also forces
                // the matrix to be rebuilt.
                if ((previewBuffer?.size ?: 0) != size) {
                    needsTransform = true
                    previewBuffer = ByteArray(size)
                }
                displayOrientation = if (cameraId == 0) {
                    cameraConfig.visibleLightOrientation
                } else {
                    if (DeviceUtils2.isRLKDevice()) {
                        if (CameraConfig.getInstance().cameraType == 5) {
                            90
                        } else {
                            270
                        }
                    } else {
                        cameraConfig.irOrientation
                    }
                }
                // This call and the two after it resolve to the outer Camera receiver, because
                // Parameters has none of these methods.
                setDisplayOrientation(displayOrientation)
                setPreviewCallbackWithBuffer(this@CommonCameraHelper)
                addCallbackBuffer(previewBuffer)
            }
        }
    }

    fun closeCamera() {
        camera?.run {
            try {
                // The callback is cleared before the preview stops so that no frame is delivered
                // to a released camera.
                setPreviewCallbackWithBuffer(null)
                addCallbackBuffer(null)
                stopPreview()
                release()
            } catch (e: Exception) {
                Logger.logError("异常：" + Log.getStackTraceString(e))
            }
        }
        // The reference is cleared even when release threw, so the next openCamera starts fresh.
        camera = null
    }

    override fun capture() {
        CameraCommands.capture(this)
    }

    override fun getCaptureData(time: Long): String {
        return CameraCommands.getCaptureData(this, time)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        textureView.surfaceTextureListener = this
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        // The single buffer goes back to the camera first, or buffered preview stops delivering
        // frames. The frame is cloned because that same array is refilled by the next frame.
        camera?.addCallbackBuffer(previewBuffer)
        listener.onVLCameraPreview(data?.clone())
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        openCamera()
        startPreview(surface, Size(width, height))
        listener.onCameraOpening()
        Logger.logInfo("CommonCameraHelper ------- onSurfaceTextureAvailable")
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
        closeCamera()
        surface?.release()
        listener.onCameraClose()
        needsTransform = true
        Logger.logInfo("CommonCameraHelper ------- onSurfaceTextureDestroyed")
        // Returning false leaves the SurfaceTexture to the helper, which has just released it
        // itself.
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    override fun releaseCamera() {
        // The camera is not closed here, and once the listener is removed, surface callbacks no
        // longer reach this helper.
        textureView.surfaceTextureListener = null
    }

    override fun reopenIRCamera() {
        CameraCommands.reopenIRCamera(this)
    }

    override fun reopenVLCamera() {
        closeCamera()
        openCamera()
        if (textureView.isAvailable) {
            // The call reuses the viewSize kept by the last updateTransform, which is 0x0 until
            // then and makes updateTransform return early.
            startPreview(textureView.surfaceTexture, viewSize)
        }
    }

    override fun switchCamera() {
        cameraId = if (cameraId == 0) {
            1
        } else {
            0
        }
        // Orientation and mirroring depend on cameraId, so the old matrix no longer fits.
        needsTransform = true
        reopenVLCamera()
        listener.onCameraOpening()
    }

    fun startPreview(surfaceTexture: SurfaceTexture?, viewSize: Size) {
        // previewSize is null only before the first openCamera, and in that case nothing happens.
        previewSize?.run {
            updateTransform(textureView, this, viewSize)
            camera?.apply {
                setPreviewTexture(surfaceTexture)
                startPreview()
            }
        }
    }

    fun updateTransform(textureView: TextureView?, previewSize: Size, viewSize: Size) {
        textureView ?: return
        this.previewSize ?: return
        if (!needsTransform) return
        if (previewSize.width == 0 || previewSize.height == 0) return
        this.previewSize = previewSize
        if (viewSize.width == 0 || viewSize.height == 0) return
        this.viewSize = viewSize
        val matrix = Matrix()
        val centerX = this.viewSize.width / 2f
        val centerY = this.viewSize.height / 2f
        // Camera 1 with isRLKDevice true gets an identity scale, so only the mirror step below can
        // change it.
        if (DeviceUtils2.isRLKDevice() && cameraId == 1) {
            matrix.preScale(1f, 1f, centerX, centerY)
        } else {
            // 要缩放到的大小
            val calcSize = if (displayOrientation % 180f == 90f) {
                Size(previewSize.height, previewSize.width)
            } else {
                previewSize
            }
            // 缩放比例
            val ratio = calcSize.width / calcSize.height.toFloat()
            // 实际要缩放的比例
            var scaleX = this.viewSize.width / calcSize.width.toFloat()
            var scaleY = this.viewSize.height / calcSize.height.toFloat()
            // 拉伸填充
            if (scaleX != scaleY) {
                if (scaleX < scaleY) {
                    scaleY = 1f
                    scaleX = this.viewSize.height * ratio / this.viewSize.width
                } else {
                    scaleX = 1f
                    scaleY = this.viewSize.width / ratio / this.viewSize.height
                }
            }
            matrix.preScale(scaleX, scaleY, centerX, centerY)
            Logger.logInfo("CommonCameraHelper updateTransform ---- $scaleX  $scaleY $previewSize  $viewSize")
        }
        // 水平镜像
        if (displayOrientation != 270 || CameraConfig.getInstance().cameraType == 5) {
            matrix.postScale(-1f, 1f)
            matrix.postTranslate(this.viewSize.width.toFloat(), 0f)
        }
        textureView.setTransform(matrix)
        needsTransform = false
    }
}
