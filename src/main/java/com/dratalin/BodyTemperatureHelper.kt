/*
 * Drives a serial-attached thermometer: it sends a detect command, collects the reply into a
 * 1544-value frame, and derives a body temperature and an ambient temperature from that frame.
 * startDetectTemperature opens the port, writes the stored reflectivity and schedules the first
 * detection 1000 ms later. Each detectTemperature arms an 800 ms timeout that retries five times
 * before it reports onFailure. A completed frame resets both counters, reports through the Config
 * callback, can adjust reflectivity, and in mode 0 schedules the next detection. All timed work is
 * posted to AppHandlerHolder, and stopPolling removes every such callback.
 */
package com.dratalin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Without a context, the USB hot-plug receivers are never registered and stopDetectionTemperature
 * skips unregistering the broadcast receiver.
 */
class BodyTemperatureHelper(
    val builder: Config,
    private val context: Context?
) {
    companion object {
        // 探头温度换算为环境温度时减去的偏移量
        private const val TEMPERATURE_FLUCTUATION = 9.18f
        // 没有低于该值的温度数据时使用的默认体温
        private const val TEMPERATURE_FLUCTUATION_ERROR = 45f

        /**
         * Milliseconds between each detect command and the firing of mDetectTimeout.
         */
        private const val EXCEPTION_TIME = 800L

    }

    /**
     * Fields are read at each use, so a change takes effect on the next detection; only detectMode
     * 0 reschedules on its own.
     */
    class Config(
        var correctionValue: Float = 0f,// 体温校准值
        var autoCalibrationTemperatureDiff: Float = 0.5f, // 环境温度变化，自动校准温度阈值
        var automaticCalibration: Boolean = false, // 是否自动校准体温
        var autoDetectInterval: Long = 60000L, // 体温检测间隔
        var ambientTemperatureCalibrationValue: Float = 0f, // 环境温度校准值
        var temperatureResultCallback: TemperatureResultCallback? = null, // 体温检测结果回调
        var detectMode: Int = 0, // 检测模式 自动 手动
    )

    /**
     * Zero means no frame has completed yet, which makes the scheduled runnable always detect.
     */
    private var lastAmbientRefreshTime = 0L
    var bodyTemperature = 0f
    /**
     * Ambient temperature at the last auto calibration. It starts at 0, so the first check almost
     * always passes the threshold.
     */
    private var lastCalibratedTemperature = 0f
    private var firstBodyTemperatureTime = 0L
    /**
     * Retries since the last success or failure report, ranging from 0 to 5.
     */
    private var repeatCount = AtomicInteger(0)
    /**
     * Consecutive failure reports; the fifth one reports onFailure(1) and restarts the count.
     */
    private val failureCount = AtomicInteger(0)

    /**
     * Decoded byte values of the frame in progress, never more than 1544.
     */
    private val mBodyTemperatureData by lazy { mutableListOf<Int>() }

    private var serialPort: SerialPort? = null
    private var detectJob: Job? = null

    /**
     * Detects when no frame has completed yet, or when TimeUtils.isIntervalTimePeriod returns
     * false for the last refresh time and autoDetectInterval.
     */
    private val mReadAmbientTemperatureRunnable by lazy {
        Runnable {
            if (lastAmbientRefreshTime == 0L || !TimeUtils.isIntervalTimePeriod(
                    lastAmbientRefreshTime,
                    builder.autoDetectInterval
                )
            ) {
                detectTemperature()
            }
        }
    }

    /**
     * Timeouts one to five increment repeatCount and resend the command. The sixth finds 5, resets
     * it and reports a failure, so one failure costs six commands and about 4.8 s.
     */
    private val mDetectTimeout by lazy {
        Runnable {
            Logger.logError("体温检测超时: $repeatCount  $failureCount")
            if (repeatCount.get() == 5) {
                repeatCount.set(0)
                if (failureCount.addAndGet(1) == 5) {
                    builder.temperatureResultCallback?.onFailure(1)
                    failureCount.set(0)
                } else {
                    builder.temperatureResultCallback?.onFailure(0)
                }
                // Automatic mode keeps polling after a failure; manual mode waits for the next
                // explicit call.
                if (builder.detectMode == 0) {
                    scheduleDetection()
                }
                return@Runnable
            }
            repeatCount.addAndGet(1)
            detectTemperature()
        }
    }

    private val mReopenRunnable by lazy {
        Runnable { onUsbReconnected() }
    }

    /**
     * Closes the port and drops pending work; it does not set usbRemoved.
     */
    private val mReopenUsbReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                when (intent?.action) {
                    "action_reopen_usb" -> stopPolling()
                }
            }
        }
    }

    /**
     * The pending callback is removed first so that an insert event and the 10 s timer do not both
     * restart. A restart happens only after a removal, and only if a thermometer is listed again.
     */
    private fun onUsbReconnected() {
        AppHandlerHolder.getInstance().removeCallback(mReopenRunnable)
        if (usbRemoved && isThermometerAttached()) {
            usbRemoved = false
            startDetectTemperature()
        }
    }

    private fun stopPolling() {
        val instance = AppHandlerHolder.getInstance()
        instance.removeCallback(mReadAmbientTemperatureRunnable)
        instance.removeCallback(mDetectTimeout)
        instance.removeCallback(mReopenRunnable)
        detectJob?.cancel()
        serialPort?.ClosePort()
        // Clearing the field lets startDetectTemperature open the port again.
        serialPort = null
    }

    private var usbRemoved = false
    private var usbHelper: UsbHelper? = null

    /**
     * Returns at the first device that usbHelper classifies as a thermometer. When usbHelper is
     * null, the result is false.
     */
    private fun isThermometerAttached(): Boolean {
        val usbManager = App.AppContext.instance().getSystemService(Context.USB_SERVICE) as UsbManager
        Logger.logInfo("usb 设备: ${usbManager.deviceList}")
        usbManager.deviceList.values.forEach { device ->
            if (usbHelper?.isThermometer(device) == true) {
                return true
            }
        }
        return false
    }

    /**
     * Type 0 with setting "0" gives /dev/ttyUSB0, and type 1 gives /dev/ttySAC0. Any other type
     * uses the setting as the full path.
     */
    private val serialPortPath: String
        get() = when (SettingsHolder.settings.bodyTemperatureSerialPortType) {
            0 -> "/dev/ttyUSB${SettingsHolder.settings.bodyTemperatureSerialPort}" // USB
            1 -> "/dev/ttySAC${SettingsHolder.settings.bodyTemperatureSerialPort}" // 串口
            2 -> SettingsHolder.settings.bodyTemperatureSerialPort

            else -> SettingsHolder.settings.bodyTemperatureSerialPort
        }

    /**
     * 切换检测模式 0：自动检测 1：手动检测
     */
    fun changeDetectMode(mode: Int) {
        // Stored first, so the timeout and frame parser read the new mode.
        builder.detectMode = mode
        when (mode) {
            0 -> {
                scheduleDetection()
            }

            // Only the scheduled read is cancelled; an armed timeout still retries.
            1 -> {
                val instance = AppHandlerHolder.getInstance()
                instance.removeCallback(mReadAmbientTemperatureRunnable)
            }
        }
    }

    /**
     * 发现温度
     */
    fun detectTemperature() {
        // With no open port nothing is sent, yet the timeout is still armed.
        serialPort?.send(byteArrayOf(
            SerialPort.BODY_TEMPERATURE_WRITE_ONE, SerialPort.BODY_TEMPERATURE_WRITE_TWO,
            SerialPort.BODY_TEMPERATURE_WRITE_THREE, SerialPort.BODY_TEMPERATURE_WRITE_FOUR
        ))  //发现温度
        val instance = AppHandlerHolder.getInstance()
        // Removing before posting keeps at most one timeout pending.
        instance.removeCallback(mDetectTimeout)
        instance.postDelayed(EXCEPTION_TIME, mDetectTimeout)
    }

    /**
     * 设置反射率
     *  A5 45 值 SUM  SUM=（0xA5 + 0x45 + 值）& 0xFF
     */
    fun setReflectivity(value: Int, delayTime: Long = 0) {
        // Replaces any earlier reflectivity write job.
        detectJob?.cancel()
        detectJob = AppScope.launch(Dispatchers.IO) {
            try {
                // For value 50: 50 + 165 + 69 = 284, and 284 and 0xFF = 28, so the bytes sent are
                // A5 45 32 1C.
                val v = (value + 0xA5 + 0x45) and 0xFF
                serialPort?.send(byteArrayOf(0xA5.toByte(), 0x45.toByte(), value.toByte(), (v).toByte()))  //设置反射率
                // Persisted so the next startDetectTemperature writes the same value.
                SettingsHolder.settings.bodyTemperatureReflectivity = value
            } catch (e: CancellationException) {
                // 任务被取消时忽略
            }
        }
    }

    fun startDetectTemperature() {
        // Repeated calls do nothing while a port is open.
        if (serialPort != null) {
            return
        }

        serialPort = SerialPort(object : SerialDataListener {
            override fun SendToFather(buffer: ByteArray?, len: Int, count: Int) {
                // Bytes are compared as hex text tokens. A 5A 5A 02 06 header marks a new frame
                // and discards any partial data.
                val s = serialPort?.dumpBytes(buffer, len, count)
                val dat = s?.split(" ")
                if (dat == null || dat.isEmpty()) {
                    return
                }
                if (dat.getOrNull(0) == "5A" && dat.getOrNull(1) == "5A" && dat.getOrNull(2) == "02" && dat.getOrNull(3) == "06") {
                    firstBodyTemperatureTime = System.currentTimeMillis()
                    mBodyTemperatureData.clear()
                }
                parseTemperatureFrame(dat)
            }

        }, serialPortPath, 115200)

        setReflectivity(SettingsHolder.settings.bodyTemperatureReflectivity, 300)

        // The first detection runs one second after opening.
        scheduleDetection(1000)

        // Only USB ports (type 0) get hot-plug handling.
        if (SettingsHolder.settings.bodyTemperatureSerialPortType == 0) {
            registerReceivers()
        }
    }

    /**
     * Nulling usbHelper lets the next start register the receivers again.
     */
    fun stopDetectionTemperature() {
        stopPolling()
        usbHelper?.unRegisterReceiver()
        usbHelper = null
        if (context != null) {
            LocalBroadcaster.getInstance(context).unregisterReceiver(mReopenUsbReceiver)
        }
    }

    /**
     * 调度体温检测
     */
    private fun scheduleDetection(delayTime: Long = builder.autoDetectInterval) {
        val instance = AppHandlerHolder.getInstance()
        instance.removeCallback(mReadAmbientTemperatureRunnable)
        if (delayTime <= 0) {
            detectTemperature()
        } else {
            instance.postDelayed(delayTime, mReadAmbientTemperatureRunnable)
        }
    }

    /**
     * 累积串口数据，满 1544 字节后计算体温和环境温度
     */
    private fun parseTemperatureFrame(dat: List<String>) {
        // Tokens that do not parse as hex are dropped.
        val data = dat.mapNotNull { it.toIntOrNull(16) }
        val len = data.size
        // Excess values are discarded. For example, with 1500 held and 100 new values, only 44 are
        // taken.
        if ((mBodyTemperatureData.size + len) > 1544) {
            mBodyTemperatureData.addAll(data.subList(0, 1544 - mBodyTemperatureData.size))
        } else {
            mBodyTemperatureData.addAll(data)
        }
        // The frame holds 768 little-endian pixel values at indexes 4 to 1539, followed by the
        // probe value at 1540 to 1541.
        if (mBodyTemperatureData.size == 1544) {
            // -0.1 marks a rank that has not been filled.
            var min = -0.1f
            var max1 = -0.1f
            var max2 = -0.1f
            // 体表温度：第三高，最高，第二高
            // 4-1539 每两个字节（低位在前）为一个温度值
            for (i in 4..<1540 step 2) {
                // For example, bytes 0x6C and 0x0E give 108 + 14 × 256 = 3692, which is 36.92.
                val temperature: Float = (mBodyTemperatureData[i] + mBodyTemperatureData[i + 1] * 256) / 100f
                // Readings of 45 or more are ignored, and values equal to a held maximum are
                // skipped. So 36.5, 36.9 and 36.7 end with max1 36.9, max2 36.7 and min 36.5.
                if (temperature < 45f) {
                    if (temperature >= max1) {
                        if (temperature != max1) {
                            min = max2
                            max2 = max1
                            max1 = temperature
                        }
                    } else if (temperature >= max2) {
                        if (temperature != max2) {
                            min = max2
                            max2 = temperature
                        }
                    } else if (temperature > min) {
                        min = temperature
                    }
                }
            }

            // With fewer than three distinct readings, the second-highest is used, then the
            // highest, then 45.
            if (min == -0.1f) {
                if (max2 != -0.1f) {
                    min = max2
                } else if (max1 != -0.1f) {
                    min = max1
                } else {
                    min = TEMPERATURE_FLUCTUATION_ERROR
                }
            }

            // For example, 0x10 at 1540 and 0x0B at 1541 give 28.32. With zero calibration,
            // ambient is 28.32 − 9.18 = 19.14.
            val probeTemperature = (mBodyTemperatureData[1541] * 256 + mBodyTemperatureData[1540]) / 100f
            val ambientTemperature = FloatUtils.subtract(
                FloatUtils.add(probeTemperature, builder.ambientTemperatureCalibrationValue),
                TEMPERATURE_FLUCTUATION
            )

            // Success resets retry state and records the time that the scheduled runnable checks.
            repeatCount.set(0)
            failureCount.set(0)
            lastAmbientRefreshTime = System.currentTimeMillis()
            // Correction is added before FloatUtils.round to one decimal.
            bodyTemperature = FloatUtils.round(FloatUtils.add(min, builder.correctionValue), 1)
            builder.temperatureResultCallback?.onTemperature(ambientTemperature, bodyTemperature)
            if (builder.automaticCalibration) {
                autoCalibrate(ambientTemperature)
            }
            // Cancelled after reporting, so no retry follows a good frame.
            AppHandlerHolder.getInstance().removeCallback(mDetectTimeout)
            if (builder.detectMode == 0) {
                scheduleDetection()
            }
            // Cleared so the next frame starts empty even without a header.
            mBodyTemperatureData.clear()
        }
    }

    /**
     * 体温自动校准
     */
    private fun autoCalibrate(ambientTemperature: Float) {
        // Runs only when btCalibrationMode is 1 and ambient has moved at least
        // autoCalibrationTemperatureDiff since the last calibration.
        if (abs(ambientTemperature - lastCalibratedTemperature) >= builder.autoCalibrationTemperatureDiff && SettingsHolder.settings.btCalibrationMode == 1) {
            // Ambient 20 gives 83.48, which rounds to 83; minus 3 that is 80. Ambient 35 gives 98
            // + 3 = 101, which the clamp turns into 99.
            var radio = ((ambientTemperature + 63.48f).roundToInt())
            when {
                ambientTemperature <= 23 -> radio -= 3
                ambientTemperature >= 32 -> radio += 3
            }
            setReflectivity(radio.coerceIn(10, 99))
            // Updated only when a calibration is actually sent.
            lastCalibratedTemperature = ambientTemperature
        }
    }

    private fun registerReceivers() {
        // Registers at most once until stopDetectionTemperature clears usbHelper, and only when a
        // context exists.
        if (usbHelper == null) {
            if (context != null) {
                usbHelper = UsbHelper(context)
                usbHelper!!.registerReceiver(object : UsbMonitor.Listener {
                    override fun insertUsb(device: UsbDevice) {
                        if (usbHelper?.isThermometer(device) == true) {
                            onUsbReconnected()
                        }
                    }

                    override fun removeUsb(device: UsbDevice?) {
                        if (usbHelper?.isThermometer(device) == true) {
                            // This flag lets onUsbReconnected restart only after a removal.
                            usbRemoved = true
                            stopPolling()
                            // A reconnect check also runs 10 s later, which covers a device that
                            // is present by then.
                            AppHandlerHolder.getInstance().postDelayed(10 * 1000, mReopenRunnable)
                        }
                    }
                })
                LocalBroadcaster.getInstance(context).registerReceiver(mReopenUsbReceiver, IntentFilter("action_reopen_usb"))
            }
        }
    }
}
