/*
 * Gathers device operations and settings writes into one companion object, DeviceHelper, whose
 * only shared state is the cached serial number. The serial is resolved once, from settings or the
 * system property, and then feeds reboot's choice between a reflective power-service shutdown and
 * a reboot intent. Keyboard, brightness, volume and clock helpers call platform services directly,
 * and brightness is posted to the UI thread. The disable and LED schedule updaters validate their
 * input, then write hour and minute fields through DeviceConfig.accessor. Disable updates also
 * load or unload voice 304 on VoicePlayer, so enabling and disabling are paired.
 */
package com.dratalin

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.media.AudioManager
import android.os.IBinder
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.tencent.bugly.crashreport.CrashReport
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.util.regex.Pattern
import kotlin.math.abs
import kotlin.math.roundToInt

class DeviceUtils {
    companion object DeviceHelper {
        /** 设备信息与设备操作都在这里，instance / deviceInfo 都指向它 */
        val instance: DeviceHelper get() = this

        /**
         * Same object as instance; neither getter creates anything.
         */
        val deviceInfo: DeviceHelper get() = this

        //设备缓存的 序列号
        private var cachedSerialNumber = ""

        val serialNumber: String
            @JvmName("serialNumber") get() = getSerialNumber()

        /**
         * 获取设备序列号
         */
        @SuppressLint("PrivateApi", "HardwareIds")
        fun getSerialNumber(): String {
            // A non-empty cache wins, so lookups stop once a non-empty value is stored; an empty
            // result leaves the cache empty and the lookup repeats on the next call.
            if (cachedSerialNumber.isNotEmpty()) {
                return cachedSerialNumber
            }
            // A non-empty customSerialNumber from settings overrides the system property.
            val customSerialNumber = SettingsHolder.settings.customSerialNumber
            if (customSerialNumber.isNotEmpty()) {
                cachedSerialNumber = customSerialNumber
            } else {
                try {
                    // SystemProperties is hidden from the SDK, so it is reached by reflection; get
                    // is static, so the receiver passed to invoke is ignored.
                    val systemProperties = Class.forName("android.os.SystemProperties")
                    val get = systemProperties.getMethod("get", String::class.java)
                    cachedSerialNumber = get.invoke(systemProperties, "ro.serialno") as String
                } catch (e: Exception) {
                    // Reflection failures are only logged; the cache keeps its old value and that
                    // value is returned.
                    logInfo("异常 -------- ${Log.getStackTraceString(e)}")
                }
            }
            return cachedSerialNumber
        }

        /**
         * 隐藏输入法
         */
        fun hideSoftKeyboard(activity: Activity?, view: View? = null) {
            if (activity == null) return
            val imm =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            // Hides only when the manager reports active; the token comes from the given view,
            // else the window's decor view, and peekDecorView can give null, leaving no token.
            if (imm?.isActive == true) {
                imm.hideSoftInputFromWindow(
                    (view ?: activity.window.peekDecorView())?.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        }

        /**
         * 显示输入法
         */
        fun showSoftKeyboard(activity: Activity?, et: View) {
            // A null activity or a missing service makes imm null, and nothing happens.
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            if (imm?.isActive == true) {
                // Focus is requested first so the view is the target of showSoftInput.
                et.requestFocus()
                imm.showSoftInput(et, 0)
            }
        }

        /**
         * reboot 等级高方案  底层调用 shutdown
         */
        fun shutdownPower() {
            try {
                // ServiceManager and IPowerManager are hidden framework classes: fetch the power
                // service binder, wrap it with Stub.asInterface, then call its two-boolean
                // shutdown.
                val serviceManagerClass = Class.forName("android.os.ServiceManager")
                val service =
                    serviceManagerClass.getMethod("getService", String::class.java)
                val powerService = service.invoke(null, Context.POWER_SERVICE)

                val stubClass = Class.forName("android.os.IPowerManager\$Stub")
                val asInterfaceMethod =
                    stubClass.getMethod("asInterface", IBinder::class.java)
                val powerManager = asInterfaceMethod.invoke(null, powerService)

                val shutdownMethod = powerManager::class.java.getMethod(
                    "shutdown",
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType
                )
                shutdownMethod.invoke(powerManager, false, true)
            } catch (e: Exception) {
                // Failures are only logged, so reboot does not fall back to rebootByIntent when
                // this path fails.
                logInfo("error: ${Log.getStackTraceString(e)}")
            }
        }

        /**
         * 重启
         */
        @JvmStatic
        fun reboot() {
            try {
                val serialNumber = getSerialNumber()
                // Keeps only the serial's digits, e.g. "AB6123" becomes 6123, which is at least
                // 6000 and takes shutdownPower, while "X12" becomes 12 and takes rebootByIntent.
                val replace =
                    Pattern.compile("[^0-9]").matcher(serialNumber).replaceAll("")
                        .toInt()
                if (replace >= 6000) {
                    shutdownPower()
                } else {
                    rebootByIntent()
                }
            } catch (e: Exception) {
                // A serial without digits, or with more digits than an Int holds, makes toInt
                // throw and lands here.
                rebootByIntent()
            }
        }

        fun rebootByIntent() {
            val intent = Intent("android.intent.action.REBOOT")
            // NEW_TASK lets startActivity run from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            App.instance().startActivity(intent)
        }

        /**
         * 移除 Base64 数据 官方编码
         */
        fun removeBase64StrPrefix(data: String): String {
            var str = data
            // The comma search starts at index 20, so for "data:image/png;base64,AAAA" the comma
            // at 21 is found and "AAAA" is returned; blank input returns empty.
            str = if (str.isBlank()) {
                ""
            } else {
                // With no comma at or after index 20, indexOf gives -1, the start becomes 0 and
                // the whole string comes back unchanged.
                str.substring(str.indexOf(",", 20) + 1, str.length)
            }
            return str
        }

        /**
         * 获取秒级的 时间戳
         */
        @JvmStatic
        fun getSecondTimestamp(timestamp: Long = System.currentTimeMillis()): Long {
            // Integer division truncates, e.g. 12_999 ms gives 12.
            return timestamp / 1000
        }

        /**
         * @param context Context 如果上下文为空，则返回空。
         */
        fun getPackageInfo(context: Context?): PackageInfo? {
            if (context == null) return null

            // Any exception from the package manager is printed and mapped to null, the same
            // result as a null context.
            return try {
                val packageManager = context.packageManager
                packageManager.getPackageInfo(context.packageName, 16384)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * // 设置屏幕的亮度
         */
        fun setScreenBrightness(activity: Activity?, brightness: Int) {
            // Posts the work to the activity's UI thread because it changes window attributes; a
            // null activity does nothing.
            activity?.runOnUiThread(
                ScreenBrightnessTask(
                    activity,
                    brightness
                )
            )
        }

        /**
         * brightness is on the system 0–255 scale and is applied both to this window and to the
         * system setting.
         */
        class ScreenBrightnessTask(private val activity: Activity, private val brightness: Int) :
            Runnable {
            override fun run() {
                try {
                    // Automatic mode is switched to manual first, so the fixed value written below
                    // is used instead of automatic adjustment.
                    if (Settings.System.getInt(
                            activity.contentResolver,
                            Settings.System.SCREEN_BRIGHTNESS_MODE
                        ) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                    ) {//判断自动调节模式是否打开 设置为手动获取屏幕亮度
                        Settings.System.putInt(
                            activity.contentResolver,
                            Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                        ) //改为手动模式
                    }
                    val lp = activity.window.attributes
                    // Maps to the window's 0..1 scale: 1 becomes 0f, 128 becomes about 0.502, and
                    // 255 becomes 1.0.
                    val w = if (brightness == 1) 0f else brightness * 1f / 255
                    lp.screenBrightness = w //屏幕亮度值的范围只能是（0-1）
                    activity.window.attributes = lp //设置亮度 窗口亮度
                    logInfo("亮度 设置亮度  windows:$w -------系统： $brightness")
                    // If this system write throws, the window change above has already been
                    // applied; the exception is only logged.
                    Settings.System.putInt(
                        activity.contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS,
                        brightness
                    ) //设置 系统亮度
                } catch (e: Exception) {
                    logError("亮度 屏幕常亮异常 ---- ${Log.getStackTraceString(e)}")
                }
            }
        }

        /**
         * 获取当前运行进程名
         * @param pid Int
         * @return String?
         */
        @JvmStatic
        fun getProcessName(pid: Int): String? {
            var reader: BufferedReader? = null
            return try {
                // cmdline holds NUL-separated arguments read as one line; trimming chars <= ' '
                // strips leading and trailing NULs and spaces, and NULs between arguments stay.
                reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
                var processName = reader.readLine()
                if (!TextUtils.isEmpty(processName)) {
                    processName = processName.trim { it <= ' ' }
                }
                processName
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                null
            } finally {
                try {
                    reader?.close()
                } catch (exception: IOException) {
                    exception.printStackTrace()
                }
            }
        }

        /**
         * 使用 setVolume 设置音量
         * @param value Float
         * @return String 合成语音音量 百分比
         */
        fun setVolume(value: Float): String {
            //获取AudioManager对象
            val audioManager: AudioManager =
                App.instance().getSystemService(Context.AUDIO_SERVICE) as AudioManager
            //获取系统最大音量
            val streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            //设置当前系统音量
            val result = streamMaxVolume * value
            // value is a fraction of the maximum: with a maximum of 15 and value 0.5, result 7.5
            // rounds to step 8.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, result.roundToInt(), 0)
            //按系统最大音量换算成百分比
            val volume = 100f / streamMaxVolume
            // The percentage uses the unrounded result, so the example returns "50", while the
            // applied step 8 is about 53%.
            val resultStr = (volume * result).roundToInt().toString()
            logInfo("音量信息 ------------ ${result.roundToInt()} ------ value -- $resultStr")
            return resultStr

        }

        /**
         *  更新自动清除时间
         * @param hour Int
         * @param minute Int
         */
        fun updateAutoClearUpDataTime(hour: Int, minute: Int) {
            // The upload hour is set to the same hour as the clear time; the minute is not copied.
            DeviceConfig.accessor.setAUTO_CLEAR_UP_DATA_TIME_HOUR(hour)
            DeviceConfig.accessor.setAUTO_CLEAR_UP_DATA_TIME_MINUTE(minute)
            DeviceConfig.accessor.setDEVICE_UPLOAD_INFO_HOUR(hour)
        }

        /**
         *  更新重启时间  定时重启时间
         * @param hour Int
         * @param minute Int
         */
        fun updateRestartTime(hour: Int, minute: Int) {
            DeviceConfig.accessor.setDEVICE_RESTART_TIME_HOUR(hour)
            DeviceConfig.accessor.setDEVICE_RESTART_TIME_MINUTE(minute)
        }

        /**
         * 更新设备禁用状态
         * @param on Boolean 是否开启禁用功能
         * @param start String? 开始禁用时间 例  09:50
         * @param end String? 结束禁用时间  例  09:50
         */
        fun updateDisableState(on: Boolean, start: String? = null, end: String? = null) {
            //设置禁用时间
            if (on) {
                // Each time must be "H:m" with numeric parts, e.g. "09:50" gives 9 and 50; a null,
                // missing or non-numeric part returns early and changes nothing.
                val startDisableTimes = start?.split(":") ?: return
                //开始禁用时间
                val startHour = startDisableTimes.getOrNull(0)?.toIntOrNull() ?: return
                val startMinute = startDisableTimes.getOrNull(1)?.toIntOrNull() ?: return

                val endDisableTimes = end?.split(":") ?: return
                //结束禁用时间
                val endHour = endDisableTimes.getOrNull(0)?.toIntOrNull() ?: return
                val endMinute = endDisableTimes.getOrNull(1)?.toIntOrNull() ?: return

                updateDisableTime(startHour, startMinute, endHour, endMinute)
            } else {
                // Turning off resets the window fields to -1, clears always-disabled and unloads
                // voice 304, which updateDisableTime loads.
                DeviceConfig.accessor.setALWAYS_DISABLED(false)
                DeviceConfig.accessor.setSTART_DISABLE_TIME_HOUR(-1)
                DeviceConfig.accessor.setSTART_DISABLE_TIME_MINUTE(-1)
                DeviceConfig.accessor.setEND_DISABLE_TIME_HOUR(-1)
                DeviceConfig.accessor.setEND_DISABLE_TIME_MINUTE(-1)
                VoicePlayer.getInstance().unloadVoice(304)
            }
        }

        /**
         * 更新禁用时间
         * @param startHour Int 开始小时
         * @param startMinute Int 开始分钟
         * @param endHour Int 结束小时
         * @param endMinute Int 结束分钟
         */
        @JvmStatic
        fun updateDisableTime(startHour: Int, startMinute: Int, endHour: Int, endMinute: Int) {
            // Equal start and end mean always disabled; the stored start and end fields are then
            // left unchanged, so the logs below show the previous window.
            if (startHour == endHour && startMinute == endMinute) {
                //始终禁用
                DeviceConfig.accessor.setALWAYS_DISABLED(true)
            } else {
                DeviceConfig.accessor.setALWAYS_DISABLED(false)
                DeviceConfig.accessor.setSTART_DISABLE_TIME_HOUR(startHour)
                DeviceConfig.accessor.setSTART_DISABLE_TIME_MINUTE(startMinute)
                DeviceConfig.accessor.setEND_DISABLE_TIME_HOUR(endHour)
                DeviceConfig.accessor.setEND_DISABLE_TIME_MINUTE(endMinute)
            }
            // Loaded on both branches; updateDisableState(false) unloads the same id.
            VoicePlayer.getInstance().loadVoice(R.raw.g, 304)
            logInfo("设备开始禁用时间 -- ${DeviceConfig.accessor.getSTART_DISABLE_TIME_HOUR()}:${DeviceConfig.accessor.getSTART_DISABLE_TIME_MINUTE()}")
            logInfo("设备结束禁用时间 -- ${DeviceConfig.accessor.getEND_DISABLE_TIME_HOUR()}:${DeviceConfig.accessor.getEND_DISABLE_TIME_MINUTE()}")
        }

        @JvmStatic
        fun updateLedTime(
            isOpen: Boolean,
            startHour: Int?,
            startMinute: Int?,
            endHour: Int?,
            endMinute: Int?
        ) {
            // Closing resets all four fields to -1 and returns before the logging.
            if (!isOpen) {
                DeviceConfig.accessor.setLED_START_TIME_HOUR(-1)
                DeviceConfig.accessor.setLED_START_TIME_MINUTE(-1)
                DeviceConfig.accessor.setLED_END_TIME_HOUR(-1)
                DeviceConfig.accessor.setLED_END_TIME_MINUTE(-1)
                DeviceConfig.accessor.setLED_IS_CONSTANTLY_BRIGHT(false)
                return
            }
            // Equal pairs, including both null, mean constantly bright and leave the stored times
            // untouched.
            if (startHour == endHour && startMinute == endMinute) {
                DeviceConfig.accessor.setLED_IS_CONSTANTLY_BRIGHT(true)
            } else {
                DeviceConfig.accessor.setLED_IS_CONSTANTLY_BRIGHT(false)
                // Only non-null parts are written, e.g. startHour 8 and endHour 20 with null
                // minutes update the hours and keep the stored minutes.
                if (startHour != null) {
                    DeviceConfig.accessor.setLED_START_TIME_HOUR(startHour)
                }
                if (startMinute != null) {
                    DeviceConfig.accessor.setLED_START_TIME_MINUTE(startMinute)
                }
                if (endHour != null) {
                    DeviceConfig.accessor.setLED_END_TIME_HOUR(endHour)
                }
                if (endMinute != null) {
                    DeviceConfig.accessor.setLED_END_TIME_MINUTE(endMinute)
                }
            }
            logInfo("led 开始时间 -- ${DeviceConfig.accessor.getLED_START_TIME_HOUR()}:${DeviceConfig.accessor.getLED_START_TIME_MINUTE()}")
            logInfo("led 结束时间 -- ${DeviceConfig.accessor.getLED_END_TIME_HOUR()}:${DeviceConfig.accessor.getLED_END_TIME_MINUTE()}")
        }

        /**
         * 更新系统时间
         * @param newTime Long
         */
        fun setDate(newTime: Long) {
            try {
                //误差在 10 秒内 不修改时间
                if (abs(System.currentTimeMillis() - newTime) < 10_000) {
                    logInfo("更新时间失败：需要更新的时间和系统时间相差不到 10 秒")
                    return
                }
                // AlarmManager.setTime changes the system wall clock; any exception, such as
                // lacking the permission to set the time, is reported through CrashReport and
                // logged.
                val alarmManager =
                    App.instance().getSystemService(Context.ALARM_SERVICE) as AlarmManager
                //系统时间
                alarmManager.setTime(newTime)
                logInfo("更新时间：$newTime")
            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
                logInfo("设置时间错误 --------- ${Log.getStackTraceString(e)}")
            }
        }
    }
}

/**
 * Alias for DeviceUtils; code using DeviceInfo2 reaches the same companion and cache.
 */
typealias DeviceInfo2 = DeviceUtils
