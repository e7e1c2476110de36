/*
 * Acts as a watchdog on the app handler. The infrared stream is checked only for USB cameras, and
 * the visible stream always. A stream counts as stale when its last frame time is -1 or
 * isIntervalTimePeriod(time, 10000) fails. A stale stream bumps its counter and is reopened on the
 * UI thread. Preview frames reset the counters, so ten stale checks in a row raise onCameraError.
 */
package com.dratalin

/**
 * 定时检查相机是否还有数据，没有数据则重新打开对应的摄像头
 */
internal class CheckCameraStateRunnable constructor(
    private val controller: CameraController
) :
    Runnable {


    override fun run() {
        val ir =
            isUsbCamera() && (controller.lastIRDataTime <= -1 || !TimeUtils.isIntervalTimePeriod(
                controller.lastIRDataTime,
                10000
            ))

        val su = controller.lastSuNoDataTime <= -1 || !TimeUtils.isIntervalTimePeriod(
            controller.lastSuNoDataTime,
            10000
        )
        if (ir) {
            controller.irNoCount++

            if (controller.irNoCount >= 10) {


                controller.listener.onCameraError()
                // Returning here skips the visible check and the repost, so this runnable does not
                // post itself again.
                return
            }

            Logger.logInfo("CameraHelper 重新打开摄像头 红外 --------- ${controller.irNoCount}")

            controller.activity.runOnUiThread(object : Runnable {
                override fun run() {
                    controller.camera.reopenIRCamera()
                }
            })
        }
        if (su) {
            controller.suNoCount++

            if (controller.suNoCount >= 10) {

                controller.listener.onCameraError()
                return
            }

            Logger.logInfo("CameraHelper 重新打开摄像头 彩色 ---------${controller.suNoCount}")

            controller.activity.runOnUiThread(object : Runnable {
                override fun run() {
                    controller.camera.reopenVLCamera()
                }
            })
        }

        // A stale stream is rechecked after 1500 ms; healthy streams are rechecked after 10000 ms.
        if (ir || su) {
            AppHandlerHolder.Singleton.getInstance().handler.postDelayed(
                this,
                1500
            )
        } else {
            AppHandlerHolder.Singleton.getInstance().handler.postDelayed(
                this,
                10000
            )
        }


    }

}
