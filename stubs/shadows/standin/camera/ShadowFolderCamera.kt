/*
 * Any camera id opens here, even one already open, and getNumberOfCameras is fixed at 2, while
 * Android's Camera.open throws a RuntimeException for an id out of range or a camera already in
 * use.
 */
@file:Suppress("DEPRECATION")

package standin.camera

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Looper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import java.util.ArrayDeque
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stands in for the device behind android.hardware.Camera under Robolectric (in place of
 * Robolectric's own ShadowCamera). Camera 0 is the visible-light camera, camera 1 the infrared one;
 * their frames come from [FolderFrames] (system property `camera.dir`, subfolders `vl` / `ir`) as
 * NV21 at the preview size of the parameters, at their preview frame rate, from startPreview to
 * stopPreview, on the looper of the thread that opened the camera (the main looper if it has none),
 * as the real Camera posts them. With setPreviewCallbackWithBuffer a frame needs a buffer of
 * width * height * 3 / 2 bytes queued by addCallbackBuffer, or it is dropped, as on a device.
 */
@Implements(Camera::class)
class ShadowFolderCamera {

    @RealObject
    private lateinit var realCamera: Camera

    private var cameraId = 0
    private var looper: Looper = Looper.getMainLooper()
    private var parameters: Camera.Parameters? = null
    private var previewCallback: Camera.PreviewCallback? = null
    private var withBuffer = false
    private val buffers = ArrayDeque<ByteArray>()
    private var pump: FramePump? = null
    private var released = false

    @Implementation
    fun getParameters(): Camera.Parameters {
        // Android's getParameters returns a fresh copy on each call; here one object is kept and
        // returned, so edits to it take effect without setParameters.
        return parameters ?: ReflectionHelpers.callConstructor(
            Camera.Parameters::class.java,
            ReflectionHelpers.ClassParameter.from(Camera::class.java, realCamera)
        ).also {
            it.setPreviewSize(640, 480)
            it.previewFrameRate = 30
            parameters = it
        }
    }

    @Implementation
    fun setParameters(params: Camera.Parameters) {
        check(!released) { "Camera is being used after Camera.release() was called" }
        parameters = params
    }

    @Implementation
    fun setDisplayOrientation(degrees: Int) {
    }

    @Implementation
    fun setPreviewTexture(surfaceTexture: SurfaceTexture?) {
    }

    @Implementation
    fun setPreviewCallback(cb: Camera.PreviewCallback?) {
        synchronized(buffers) {
            previewCallback = cb
            withBuffer = false
        }
    }

    @Implementation
    fun setPreviewCallbackWithBuffer(cb: Camera.PreviewCallback?) {
        synchronized(buffers) {
            previewCallback = cb
            withBuffer = true
        }
    }

    @Implementation
    fun addCallbackBuffer(callbackBuffer: ByteArray?) {
        callbackBuffer ?: return
        synchronized(buffers) { buffers.add(callbackBuffer) }
    }

    @Implementation
    fun startPreview() {
        check(!released) { "Camera is being used after Camera.release() was called" }
        if (pump != null) return
        val params = getParameters()
        val width = params.previewSize.width
        val height = params.previewSize.height
        val frames = FolderFrames(if (cameraId == 1) FolderFrames.INFRARED else FolderFrames.VISIBLE_LIGHT)
        pump = FramePump(looper, frames, width, height, false, params.previewFrameRate) { deliver(it) }
            .also { it.start() }
    }

    @Implementation
    fun stopPreview() {
        pump?.stop()
        pump = null
    }

    @Implementation
    fun release() {
        stopPreview()
        synchronized(buffers) {
            buffers.clear()
            previewCallback = null
        }
        released = true
    }

    private fun deliver(frame: ByteArray) {
        val cb: Camera.PreviewCallback
        val data: ByteArray
        synchronized(buffers) {
            cb = previewCallback ?: return
            if (withBuffer) {
                val buffer = buffers.poll() ?: return
                // On a device, a buffer too small for the frame is removed from the queue and the
                // callback gets null; here the buffer is dropped and the callback is not called.
                if (buffer.size < frame.size) return
                System.arraycopy(frame, 0, buffer, 0, frame.size)
                data = buffer
            } else {
                data = frame
            }
        }
        cb.onPreviewFrame(data, realCamera)
    }

    companion object {
        /** The ids passed to Camera.open, in order. */
        @JvmStatic
        val openedCameraIds: MutableList<Int> = CopyOnWriteArrayList()

        @JvmStatic
        @Implementation
        fun open(cameraId: Int): Camera {
            val camera = Shadow.newInstanceOf(Camera::class.java)
            val shadow = Shadow.extract<ShadowFolderCamera>(camera)
            shadow.cameraId = cameraId
            shadow.looper = Looper.myLooper() ?: Looper.getMainLooper()
            openedCameraIds.add(cameraId)
            return camera
        }

        @JvmStatic
        @Implementation
        fun getNumberOfCameras(): Int = 2

        @JvmStatic
        @Resetter
        fun reset() {
            openedCameraIds.clear()
        }
    }
}
