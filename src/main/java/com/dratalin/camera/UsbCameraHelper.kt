/*
 * Connects a visible-light USB camera and an IR USB camera to two preview views, driven by the
 * Android lifecycle and by CameraCommands calls. Each camera has a lazily built UVCCameraHandler
 * whose frame callback copies the bytes, converts them with swapUsbDataToNV21 and hands them to
 * the matching CameraListener preview method. onCreate prepares the second view and registers
 * surface callbacks; when a surface is created, onSurfaceCreated picks the USB device by product
 * name and asks USBMonitor for permission. onStart and onStop register and unregister the monitor
 * around each session. Closing, reopening and switching run as coroutines on the owner's
 * lifecycleScope, so they launch nothing once lifecycleOwner is null, and isIrMode swaps which
 * view and handler count as active.
 */
package com.dratalin.camera

import android.app.Activity
import android.hardware.usb.UsbDevice
import android.util.Log
import android.view.Surface
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dratalin.App
import com.dratalin.CameraCommands
import com.dratalin.CameraConfig
import com.dratalin.CameraListener
import com.dratalin.Logger
import com.dratalin.R
import com.dratalin.TimeUtils
import com.dratalin.dp
import com.dratalin.isExistUsbCamera
import com.dratalin.swapUsbDataToNV21
import com.serenegiant.usb.DeviceFilter
import com.serenegiant.usb.USBMonitor
import com.serenegiant.usbcameracommon.UVCCameraHandler
import com.serenegiant.usbcameracommon.UvcCameraDataCallBack
import com.serenegiant.widget.CameraViewInterface
import com.serenegiant.widget.UVCCameraTextureView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UsbCameraHelper(val activity: Activity, val vlCameraView: CameraViewInterface, val cameraListener: CameraListener): DefaultLifecycleObserver,
    CameraViewInterface.Callback, CameraCommands {

    private val mUsbMonitor: USBMonitor by lazy {
        USBMonitor(activity.applicationContext, mOnDeviceConnectListener)
    }
    private val cameraDeviceFilter: DeviceFilter by lazy {
        // Takes the first filter from the XML resource; an empty filter list throws on first
        // access, which findCameraDevice and findUsbDevice catch and log, returning null.
        DeviceFilter.getDeviceFilters(activity, R.xml.a)[0]
    }
    private val mUsbCameraHandlerLarge: UVCCameraHandler by lazy {
        createCameraHandler(vlCameraView, object : UvcCameraDataCallBack {
            override fun getData(bs: ByteArray) {
                // The frame is copied before conversion, so whatever swapUsbDataToNV21 does to its
                // argument never reaches the buffer the handler supplied; mode 0 is passed for
                // this handler and 1 for the small one.
                val nv21 = swapUsbDataToNV21(bs.copyOf())
                cameraListener.onVLCameraPreview(nv21)
            }
        }, 0)
    }
    private val mUsbCameraHandleSmall: UVCCameraHandler? by lazy {
        // If this is first read while mUVCCameraViewSmall is still null, the lazy delegate caches
        // null for the helper's whole lifetime, so it must only be read after setupCameraView has
        // run.
        val view = mUVCCameraViewSmall ?: return@lazy null
        createCameraHandler(view, object : UvcCameraDataCallBack {
            override fun getData(bs: ByteArray) {
                val nv21 = swapUsbDataToNV21(bs.copyOf())
                cameraListener.onIRCameraPreview(nv21)
            }
        }, 1)
    }
    private var lastCheckTime = 0L
    /**
     * Zeroed in onStop and switchCamera; the two delegating properties below read and write these
     * same fields, so assigning lastConnectTime also changes irRetryTime.
     */
    private var vlRetryTime = 0L
    private var irRetryTime = 0L
    // The device listener (ListenerFactory) reads these names: the last open of each camera.
    internal var lastConnectTime: Long by this::irRetryTime
    internal var lastVisibleConnectTime: Long by this::vlRetryTime
    /**
     * Stays null unless setupCameraView runs and the decor view is a ViewGroup.
     */
    internal var mUVCCameraViewSmall: CameraViewInterface? = null
    /**
     * False makes the visible-light view and handler active; onStop resets it, so each start
     * begins in visible mode.
     */
    private var isIrMode = false
    private var lifecycleOwner: LifecycleOwner? = null

    // 监听相机连接与否
    private val mOnDeviceConnectListener by lazy(ListenerFactory(this))

    fun setupCameraView() {
        val decorView = activity.window.decorView
        if (decorView is ViewGroup) {
            // An existing view with this id is reused, so calling setupCameraView again does not
            // add a second view.
            val textureView: UVCCameraTextureView? = decorView.findViewById(R.id.st)
            mUVCCameraViewSmall = textureView?.cameraViewInterface
            if (mUVCCameraViewSmall == null) {
                // The created view is its own surfaceTextureListener and gets fixed layout params
                // with a negative top margin before being added directly to the decor view.
                val view = UVCCameraTextureView(decorView.context).apply {
                    id = R.id.st
                    initCameraViewInterface()
                    surfaceTextureListener = this
                    val lp = ViewGroup.MarginLayoutParams(2.dp, 2.dp)
                    lp.topMargin = (-2).dp
                    layoutParams = lp
                }
                decorView.addView(view)
                mUVCCameraViewSmall = view.cameraViewInterface
            }
        }
    }
    /**
     * With isIrMode false, the active pair is vlCameraView with the large handler and the inactive
     * pair is the small view with its handler; true swaps them.
     */
    internal val activeCameraView get() = when {
        isIrMode -> mUVCCameraViewSmall
        else -> vlCameraView
    }
    private val activeCameraHandler get() = when {
        isIrMode -> mUsbCameraHandleSmall
        else -> mUsbCameraHandlerLarge
    }

    internal val inactiveCameraView get() = when {
        isIrMode -> vlCameraView
        else -> mUVCCameraViewSmall
    }
    private val inactiveCameraHandler get() = when {
        isIrMode -> mUsbCameraHandlerLarge
        else -> mUsbCameraHandleSmall
    }

    // What the device listener (ListenerFactory) calls the handlers: the IR and visible-light one
    // follow isIrMode, the last two are the handlers themselves.
    internal fun getIrCameraHandler() = inactiveCameraHandler
    internal fun getVisibleCameraHandler() = activeCameraHandler
    internal fun getMUsbCameraHandlerLarge2() = mUsbCameraHandlerLarge
    internal fun getMUsbCameraHandleSmall2() = mUsbCameraHandleSmall

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // setupCameraView must run first, so that mUVCCameraViewSmall exists when its callback is
        // set on the next lines.
        setupCameraView()
        vlCameraView.setCallback(this)
        mUVCCameraViewSmall?.setCallback(this)
        lifecycleOwner = owner
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        lifecycleOwner = null
        // After lifecycleOwner is cleared, closeHandler and the reopen and switch commands no
        // longer launch anything.
        mUsbMonitor.destroy()
    }

    override fun onStart(owner: LifecycleOwner) {
        // The monitor is registered before the views resume, so it is listening by the time their
        // surfaces trigger onSurfaceCreated.
        mUsbMonitor.register()
        mUVCCameraViewSmall?.onResume()
        vlCameraView.onResume()
        cameraListener.onCameraOpening()
    }

    override fun onStop(owner: LifecycleOwner) {
        cameraListener.onCameraClose()
        vlRetryTime = 0L
        irRetryTime = 0L
        isIrMode = false
        // closeHandler only launches the close asynchronously, so the views pause and the monitor
        // unregisters without waiting for the handlers to finish closing.
        closeHandler(mUsbCameraHandlerLarge)
        vlCameraView.onPause()
        mUsbCameraHandleSmall?.also { closeHandler(it) }
        mUVCCameraViewSmall?.onPause()
        mUsbMonitor.unregister()
    }

    override fun capture() {
        super.capture()
    }

    // 未检测到USB相机时，在间隔时间外启动相机状态检查
    private fun checkUsbCameraAvailable(): Boolean {
        // When a camera is present this returns true straight away; otherwise, a call within the
        // 1000 ms period tracked by lastCheckTime blocks the reopen.
        if (!isExistUsbCamera()) {
            if (TimeUtils.isIntervalTimePeriod(lastCheckTime, 1000)) {
                return false
            }
            // Outside that period a state check is launched on the IO dispatcher and true is still
            // returned, so the reopen goes ahead alongside it; with no lifecycleOwner, nothing is
            // launched.
            lifecycleOwner?.lifecycleScope?.launch(Dispatchers.IO, block = CheckCameraStateAction())
        }
        return true
    }

    override fun getCaptureData(l: Long): String {
        return super.getCaptureData(l)
    }

    override fun onSurfaceCreated(view: CameraViewInterface, surface: Surface) {
        // The views are compared by equality; a surface from any other view, or from the small
        // view while it is null, requests nothing.
        when (view) {
            vlCameraView -> requestDevicePermission(findCameraDevice())
            mUVCCameraViewSmall -> requestDevicePermission(findUsbDevice())
        }
    }

    override fun onSurfaceChanged(
        view: CameraViewInterface,
        surface: Surface,
        width: Int,
        height: Int
    ) {
    }

    override fun onSurfaceDestroy(view: CameraViewInterface, surface: Surface) {
    }

    // 释放摄像头资源，包括夜视
    override fun releaseCamera() {
        // Closes both handlers, then runs the same teardown as a lifecycle destroy. Because
        // lifecycleOwner becomes null, later closeHandler, reopen and switch calls launch nothing.
        lifecycleOwner?.apply {
            closeHandler(mUsbCameraHandlerLarge)
            mUsbCameraHandleSmall?.also { closeHandler(it) }
            onDestroy(this)
        }
    }

    // 重启夜视摄像头
    override fun reopenIRCamera() {
        if (!checkUsbCameraAvailable()) return
        reopenCamera(true)
    }

    // 重启可见光摄像头
    override fun reopenVLCamera() {
        if (!checkUsbCameraAvailable()) return
        reopenCamera(false)
    }

    override fun switchCamera() {
        // The flag flips before the coroutine starts, so the active and inactive getters swap at
        // once, even when no lifecycleOwner exists to run the reopen.
        isIrMode = !isIrMode
        lifecycleOwner?.lifecycleScope?.launch(Dispatchers.Default) {
            try {
                mUsbCameraHandleSmall?.close()
                mUsbCameraHandlerLarge.close()
                vlRetryTime = 0L
                irRetryTime = 0L
                // Both handlers are closed directly, not through closeHandler, and then the
                // visible device is requested before the IR device.
                requestDevicePermission(findCameraDevice())
                requestDevicePermission(findUsbDevice())
            } catch (e: Exception) {
                Logger.logError("异常 ${Log.getStackTraceString(e)}")
            }
        }
    }

    // 获取当前usb list 中摄像头设备
    private fun findCameraDevice(): UsbDevice? {
        try {
            if (App.AppContext.instance().isDebug) {
                mUsbMonitor.dumpDevices()
            }
            // Returns the first listed device that passes the visible-light name test; a device
            // with no matching name yields null.
            val list: List<UsbDevice> = mUsbMonitor.getDeviceList(cameraDeviceFilter)
            list.forEach {
                if (it.isVisibleCamera) {
                    return it
                }
            }
        } catch (e: Exception) {
            Logger.logError("异常：" + Log.getStackTraceString(e))
        }
        return null
    }

    // 获取当前usb list 中夜视设备
    private fun findUsbDevice(): UsbDevice? {
        try {
            if (App.AppContext.instance().isDebug) {
                mUsbMonitor.dumpDevices()
            }
            val list: List<UsbDevice> = mUsbMonitor.getDeviceList(cameraDeviceFilter)
            list.forEach {
                if (it.isIrCamera) {
                    return it
                }
            }
        } catch (e: Exception) {
            Logger.logError("异常：" + Log.getStackTraceString(e))
        }
        return null
    }

    // 连接usb
    internal fun requestDevicePermission(device: UsbDevice?) {
        // A null device, meaning no match was found, is ignored rather than passed to the monitor.
        if (device == null) return
        mUsbMonitor.requestPermission(device)
    }

    // 产品名含 "Camera" 且不含 "IR" 的为可见光摄像头
    private val UsbDevice?.isVisibleCamera: Boolean
        get() {
            if (this == null) return false
            val name = this.productName
            // Both tests are case-sensitive: "USB Camera" is visible, "IR Camera" is IR only, and
            // "usb camera" is neither.
            return name != null && name.contains("Camera", false) && !name.contains("IR")
        }

    // 产品名含 "IR" 的为夜视摄像头
    private val UsbDevice?.isIrCamera: Boolean
        get() = this?.productName?.contains("IR", false) ?: false

    internal fun isVisibleCamera(device: UsbDevice?) = device.isVisibleCamera
    internal fun isIrCamera(device: UsbDevice?) = device.isIrCamera

    // 关闭handler
    internal fun closeHandler(uvcCameraHandler: UVCCameraHandler) {
        // Returns before the handler is closed; with no lifecycleOwner the handler stays open.
        lifecycleOwner?.lifecycleScope?.launch(Dispatchers.Default, block = DisconnectCameraAction(uvcCameraHandler))
    }

    private fun createCameraHandler(view: CameraViewInterface, back: UvcCameraDataCallBack, mode: Int): UVCCameraHandler {
        // Both handlers use the visible-light width and height from CameraConfig, whichever camera
        // they serve.
        return UVCCameraHandler.createHandler(activity, view, CameraConfig.instance.visibleLightWidth, CameraConfig.instance.visibleLightHeight, mode, 0.5f, back)
    }

    companion object {
        fun getInstance(activity: Activity, view: UVCCameraTextureView, listener: CameraListener): UsbCameraHelper {
            // initCameraViewInterface must run before cameraViewInterface is read and passed to
            // the constructor.
            view.initCameraViewInterface()
            return UsbCameraHelper(activity, view.cameraViewInterface, listener)
        }
    }

    private fun reopenCamera(isIr: Boolean) {
        lifecycleOwner?.lifecycleScope?.launch(Dispatchers.Default) {
            try {
                Logger.logInfo("重新打开相机 ------- is ir : $isIr")
                // The handler to close follows isIrMode: with isIrMode false, an IR reopen closes
                // the small handler and a visible reopen closes the large one.
                when {
                    isIr -> {
                        inactiveCameraHandler?.close()
                        requestDevicePermission(findUsbDevice())
                    }
                    else -> {
                        activeCameraHandler?.close()
                        requestDevicePermission(findCameraDevice())
                    }
                }
            } catch (e: Exception) {
                Logger.logError("usb 重新打开相机超时：" + Log.getStackTraceString(e))
            }
        }
    }


}
