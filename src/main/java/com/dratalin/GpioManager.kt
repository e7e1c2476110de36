/*
 * Drives a door, status lights and an infrared light through numbered GPIO lines via
 * HardWareControal, shared as one instance from getInstance. initBaseGpio must run first: it binds
 * ids 0 to 3 to chip pins, makes them outputs and sets baseGpioReady, which the status methods
 * check before writing. Id 5 is opened lazily by openInfraredLight and tracked by infraredOn.
 * showAlert runs a blink coroutine kept in blinkJob, and recycler drives the lines low and
 * releases them.
 */
package com.dratalin

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ralvevel.hardwaretest.jniinterface.HardWareControal

/**
 * GPIO 管理类。
 */
class GpioManager {

    /**
     * Holds only the latest blink coroutine; a new alert or any status change cancels it first.
     */
    private var blinkJob: Job? = null
    /**
     * Set only by initBaseGpio and checked by ledDismiss, setPassStatus and setWhiteLedStatus.
     */
    private var baseGpioReady = false
    private var infraredOn = false

    /** 失败状态：GPIO 0 置高，GPIO 3、GPIO 2 置低。 */
    fun showFailStatus() {
        setValue(0, 1)
        setValue(3, 0)
        setValue(2, 0)
    }

    /** 熄灭 GPIO 3、GPIO 0，GPIO 2（白灯）按参数设置。 */
    fun turnOffStatusLights(whiteLedOn: Boolean) {
        setValue(3, 0)
        setValue(0, 0)
        setValue(2, if (whiteLedOn) 1 else 0)
    }

    /** 关门，将 GPIO 1 置为低电平。 */
    fun closeDoor() {
        setValue(1, 0)
    }

    /** 读取 GPIO 引脚当前电平值。 */
    fun getValue(id: Int): Int = HardWareControal.GpioGetValue(id)

    /**
     * 初始化 GPIO 引脚。
     *
     * @param id GPIO 编号。
     * @param pin 芯片引脚号。
     */
    fun init(id: Int, pin: Int) {
        HardWareControal.GpioInit(id, pin)
    }

    /**
     * 初始化业务 GPIO 引脚并配置方向。
     */
    fun initBaseGpio() {
        init(1, 65)
        init(0, 57)
        init(2, 58)
        init(3, 59)
        setDirection(1, true)
        setDirection(0, true)
        setDirection(2, true)
        setDirection(3, true)
        baseGpioReady = true
    }

    /** 停止告警闪烁，关门并熄灭状态灯，白灯按参数设置。 */
    fun ledDismiss(whiteLedOn: Boolean) {
        // Returns without touching any pin when initBaseGpio has not run.
        if (!baseGpioReady) return
        // Cancelling first stops a running blink loop from writing the fail pattern over this one
        // within the next 150 ms step.
        blinkJob?.cancel()
        closeDoor()
        turnOffStatusLights(whiteLedOn)
    }

    /** 开门，将 GPIO 1 置为高电平。 */
    fun openDoor() {
        setValue(1, 1)
    }

    /**
     * 开启红外灯，首次调用时初始化其 GPIO。
     */
    fun openInfraredLight() {
        // Init and direction run once; later calls only drive the line high again.
        if (!infraredOn) {
            init(5, 56)
            setDirection(5, true)
            infraredOn = true
        }
        HardWareControal.GpioSetValue(5, 1)
    }

    /** 将所有业务 GPIO 置低并释放，同时关闭红外灯。 */
    fun recycler() {
        if (baseGpioReady) {
            setValue(1, 0)
            setValue(0, 0)
            setValue(2, 0)
            setValue(3, 0)
            unInitBaseGpio()
        }
        closeInfraredLight()
    }

    /**
     * 设置 GPIO 方向。
     *
     * @param id GPIO 编号。
     */
    fun setDirection(id: Int, isOutput: Boolean) {
        HardWareControal.GpioSetDirection(id, isOutput)
    }

    /** 设置通过状态：通过时开门并点亮 GPIO 3，否则显示失败状态。 */
    fun setPassStatus(isPass: Boolean) {
        if (!baseGpioReady) return
        // Same cancel as in ledDismiss, so the pass or fail pattern is not overwritten by a blink
        // loop.
        blinkJob?.cancel()
        if (isPass) {
            openDoor()
            setValue(3, 1)
            setValue(0, 0)
            setValue(2, 0)
        } else {
            showFailStatus()
        }
    }

    /** 写入 GPIO 引脚电平值。 */
    fun setValue(id: Int, value: Int) {
        HardWareControal.GpioSetValue(id, value)
    }

    /** 设置白灯状态。 */
    fun setWhiteLedStatus(isOn: Boolean) {
        if (!baseGpioReady) return
        setValue(2, if (isOn) 1 else 0)
    }

    /**
     * 闪烁告警灯，每 150 毫秒在失败状态与熄灭状态之间切换。
     *
     * @param scope 协程作用域。
     * @param isBlinkStage 熄灭阶段白灯是否点亮。
     */
    fun showAlert(scope: CoroutineScope, isBlinkStage: Boolean) {
        blinkJob?.cancel()
        blinkJob = scope.launch(Dispatchers.Default) {
            try {
                // Cancelling blinkJob ends the loop at the next delay or isActive check, leaving
                // whichever pattern was written last.
                while (isActive) {
                    showFailStatus()
                    delay(150L)
                    turnOffStatusLights(isBlinkStage)
                    delay(150L)
                }
            } catch (e: Exception) {
                val message = "showAlert: ${Log.getStackTraceString(e)}"
            }
        }
    }

    /** 释放 GPIO 引脚。 */
    fun unInit(id: Int) {
        HardWareControal.GpioClose(id)
    }

    /** 释放业务 GPIO 引脚。 */
    fun unInitBaseGpio() {
        unInit(1)
        unInit(0)
        unInit(2)
        unInit(3)
    }

    /** 关闭红外灯并释放其 GPIO。 */
    fun closeInfraredLight() {
        // Does nothing unless openInfraredLight opened id 5, so repeated calls are harmless.
        if (infraredOn) {
            setValue(5, 0)
            unInit(5)
            infraredOn = false
        }
    }

    companion object {
        @Volatile
        private var sharedInstance: GpioManager? = null

        /** 双重检查加锁的单例。 */
        fun getInstance(): GpioManager =
            sharedInstance ?: synchronized(this) {
                // The second null check under the lock stops two threads that both saw null from
                // each creating an instance.
                sharedInstance ?: GpioManager().also { sharedInstance = it }
            }
    }
}
