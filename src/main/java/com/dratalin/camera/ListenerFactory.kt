/*
 * Creates USB connection listeners that send camera events to a shared UsbCameraHelper. On attach,
 * a visible or IR camera gets a permission request only when its matching camera view already has
 * a surface. onConnect then opens that camera's handler and starts preview on the view's surface
 * texture. Connect attempts are throttled per camera through the helper's lastConnectTime and
 * lastVisibleConnectTime fields, and each branch updates its own field after starting preview.
 * Disconnect closes the handler that matches the device, while cancel and detach only log.
 */
package com.dratalin.camera

import android.hardware.usb.UsbDevice
import com.dratalin.isIntervalTimePeriod
import com.dratalin.logInfo
import com.serenegiant.usb.USBMonitor

class ListenerFactory(private val helper: UsbCameraHelper) : Function0<ListenerFactory.DeviceConnectListener> {

    /**
     * Each call returns a new inner listener, and all of them share this factory's helper and its
     * timestamps.
     */
    override fun invoke(): DeviceConnectListener {
        return this.DeviceConnectListener()
    }

    inner class DeviceConnectListener : USBMonitor.OnDeviceConnectListener {
        override fun onAttach(device: UsbDevice?) {

            device?.apply {
                logInfo("device onAttach thread:${Thread.currentThread().name}" + " name: ${this.productName}  id: ${this.productId}  ")
            }

            // The visible check runs first and returns after asking for permission, so a device
            // that matches both checks gets only one request.
            if (helper.isVisibleCamera(device)) {
                var cvi = helper.activeCameraView
                if (cvi?.hasSurface() == true) {
                    helper.requestDevicePermission(device)
                    return
                }
            }

            if (helper.isIrCamera(device)) {
                var cvi = helper.inactiveCameraView
                if (cvi?.hasSurface() == true) {
                    helper.requestDevicePermission(device)
                }
            }

        }


        override fun onCancel(device: UsbDevice?) {
            device?.apply {
                logInfo("device cancel thread:${Thread.currentThread().name}" + " name: ${this.productName}  id: ${this.productId} " + "$device" + "  ")
            }
        }

        override fun onConnect(device: UsbDevice?, ctrlBlock: USBMonitor.UsbControlBlock?, createNew: Boolean) {
            device?.apply {
                logInfo("device onConnect thread:${Thread.currentThread().name}" + " name: ${this.productName}  id: ${this.productId} " + "$device" + "  $ctrlBlock  $createNew")

                var handler = helper.getIrCameraHandler()
                var handle2 = helper.getVisibleCameraHandler()
                // A handler is only opened if its last open was more than a second ago
                if (helper.isIrCamera(device) && handler != null && !handler.isOpened && !isIntervalTimePeriod(helper.lastConnectTime, 1000L)) {
                    var cvi = helper.inactiveCameraView
                    // Returning here leaves lastConnectTime unchanged, so a later connect for the
                    // IR camera is not held back by this attempt.
                    if (cvi == null) return
                    handler.open(ctrlBlock)
                    handler.startPreview(cvi.surfaceTexture)
                    helper.lastConnectTime = System.currentTimeMillis()
                } else if (helper.isVisibleCamera(device) && handle2 != null && !handle2.isOpened && !isIntervalTimePeriod(helper.lastVisibleConnectTime, 1000L)) {
                    var cvi2 = helper.activeCameraView
                    if (cvi2 == null) return
                    handle2.open(ctrlBlock)
                    handle2.startPreview(cvi2.surfaceTexture)
                    helper.lastVisibleConnectTime = System.currentTimeMillis()
                }
            }
        }

        override fun onDettach(device: UsbDevice?) {
            device?.apply {
                logInfo("device onDettach thread:${Thread.currentThread().name}" + " name: ${this.productName}  id: ${this.productId}  " + "$device")
            }
        }

        override fun onDisconnect(device: UsbDevice?, ctrlBlock: USBMonitor.UsbControlBlock?) {
            device?.apply {
                logInfo("device onDisconnect thread:${Thread.currentThread().name}" + " name: ${this.productName}  id: ${this.productId}" + " $device" + "  $ctrlBlock  ")
                // The large handler is queried without a null check, while the small one is
                // null-checked before isEqual.
                if (helper.getMUsbCameraHandlerLarge2().isEqual(device)) {
                    helper.closeHandler(helper.getMUsbCameraHandlerLarge2())
                } else {
                    var handler = helper.getMUsbCameraHandleSmall2()
                    if (handler!=null&& handler.isEqual(device)) {
                        helper.closeHandler(helper.getMUsbCameraHandleSmall2()!!)
                    }
                }
            }
        }

    }
}
