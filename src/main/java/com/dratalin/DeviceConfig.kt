/*
 * Holds the device's process-wide settings as mutable companion fields: on/off flags, hour and
 * minute pairs for the LED, disable, restart and auto-clear schedules, three LEVEL_ values,
 * broadcast action names and TCP error bytes. Other code reads and writes these fields directly or
 * through the aliases and the top-level get/set extension functions. All of these paths reach the
 * same single companion instance, so a value written through one is seen by every other. Hour and
 * minute are separate fields, so writing one leaves the other as it was.
 */
package com.dratalin

/**
 * DeviceConfig has no instance members, so an instance gives access to nothing; all state lives in
 * the companion.
 */
class DeviceConfig {
    /**
     * The action strings and UPLOAD_RECORD_PICTURE_HEIGHT are computed once, when the companion is
     * first initialized, by calling App.instance() and DimenUtils.getDp, so App.instance() must
     * already return an instance at that point. With a package name of a.b, CONNECT_ACTION becomes
     * "a.b.connect". Fields declared var without private set can be changed by any caller at
     * runtime, and nothing here saves them.
     */
    companion object {
        /**
         * 本伴生对象本身，供以 DeviceConfig.accessor、DeviceConfig.ConfidenceLevels 调用的代码使用
         */
        val accessor: Companion
            get() = this

        /**
         * Both getters return this, so DeviceConfig.ConfidenceLevels.LEVEL_NORMAL and
         * DeviceConfig.LEVEL_NORMAL name the same field, and assigning through one changes what
         * the other reads.
         */
        val ConfidenceLevels: Companion
            get() = this

        /**
         * 识别
         */
        var isIdentification: Boolean = false

        /**
         * 一直禁用
         */
        var ALWAYS_DISABLED: Boolean = false

        /**
         * 一直亮灯
         */
        var LED_IS_CONSTANTLY_BRIGHT: Boolean = false

        /**
         * 一键删除的时间--分钟
         */
        var AUTO_CLEAR_UP_DATA_TIME_MINUTE: Int = 0

        /**
         * 一键删除的时间--小时
         */
        var AUTO_CLEAR_UP_DATA_TIME_HOUR: Int = 0

        /**
         * 定时重启时间--分钟
         */
        var DEVICE_RESTART_TIME_MINUTE: Int = 0

        /**
         * 定时重启时间--小时
         */
        var DEVICE_RESTART_TIME_HOUR: Int = 0

        /**
         * 连接action
         */
        val CONNECT_ACTION = App.instance().packageName + ".connect"

        /**
         * 断开连接action
         */
        val DISCONNECT_ACTION = App.instance().packageName + ".disconnect"

        /**
         * 开始同步数据
         */
        val START_SYN_DATA_ACTION = App.instance().packageName + ".startSynData"

        /**
         * 结束同步数据
         */
        val FINISH_SYN_DATA_ACTION = App.instance().packageName + ".finishSynData"

        /**
         * 开门信息
         */
        val OPEN_DOOR_ACTION = App.instance().packageName + ".openDoorAction"

        /**
         * 关门信息
         */
        val CLOSE_DOOR_ACTION = App.instance().packageName + ".closeDoorAction"


        /**
         * 更换直播地址
         */
        val CHANGE_LIVE_URL = App.instance().packageName + ".changeLiveUrl"

        /**
         * 上传记录图片的高度
         */
        val UPLOAD_RECORD_PICTURE_HEIGHT = DimenUtils.getDp(600)

        /**
         * 普通级别
         */
        var LEVEL_NORMAL=70f
        /**
         * 精确级别
         */
        var LEVEL_PRECISION=85f
        /**
         * 速度优先级别
         */
        var LEVEL_SPEED_PRIORITY=50f
        /**
         * 默认亮度
         */
        var DEFAULT_BRIGHTNESS = 255

        //=================Tcp接口错误类型=========================
        /**
         * 功能码有误
         */
        var TCP_INVALID_FUNCTION_CODE = 0x41.toByte()
            /**
             * With private set, only code inside the companion can reassign these error bytes; all
             * other code can only read them. Each code is below 0x80, so toByte() keeps its value
             * positive and unchanged, for example 0x41 stays 65.
             */
            private set

        /**
         * 数据有误或消息过长
         */
        var TCP_DETA_OR_MSG_ERROR_CODE = 0x42.toByte()
            private set

        /**
         * 数据库错误
         */
        var TCP_DB_ERROR_CODE = 0x43.toByte()
            private set

        /**
         * crc校验有误
         */
        var TCP_CRC_CODE_ERROR_CODE = 0x44.toByte()
            private set

        /**
         * 内存已满
         */
        var TCP_MEMORY_ERROR_CODE = 0x45.toByte()
            private set

        /**
         * 当前类型保护区内存已满
         */
        var TCP_GET_PROTECTION_DATA_CODE = 0x46.toByte()
            private set

        /**
         * 未支持或其他错误
         */
        var TCP_OTHER_ERROR_CODE = 0x5A.toByte()
            private set

        /**
         * 数据过多 回复不过来的
         */
        var TCP_TOO_MUCH_DATA = 0x58.toByte()
            private set

        /**
         * 免费的sdk
         */
        var FREESDKAPPID = "YOUR_APP_ID"
            /**
             * Like the error codes, these SDK id and key strings have private set, so outside code
             * can read them but cannot replace them at runtime.
             */
            private set
        var FDSDKKEY = "YOUR_FD_SDK_KEY"
            private set
        var FTSDKKEY = "YOUR_FT_SDK_KEY"
            private set

        /**
         * 活体
         */
        var LIVENESSAPPID = "YOUR_APP_ID"
            private set
        var LIVENESSSDKKEY = "YOUR_LIVENESS_SDK_KEY"
            private set

        /**
         * DEVICE_UPLOAD_INFO_HOUR starts at 3 and, unlike the LED and disable times, has no minute
         * partner here; setDEVICE_UPLOAD_INFO_HOUR below writes it.
         */
        var DEVICE_UPLOAD_INFO_HOUR = 3

        /**
         * LED开启时间 小时
         */
        var LED_START_TIME_HOUR = -1

        /**
         * LED开启时间 分钟
         */
        var LED_START_TIME_MINUTE = -1


        /**
         * LED结束时间 小时
         */
        var LED_END_TIME_HOUR = -1

        /**
         * LED结束时间 分钟
         */
        var LED_END_TIME_MINUTE = -1

        /**
         * 禁用开始时间 小时
         */
        var START_DISABLE_TIME_HOUR = -1

        /**
         * 禁用开始时间 分钟
         */
        var START_DISABLE_TIME_MINUTE = -1


        /**
         * 禁用结束时间 小时
         */
        var END_DISABLE_TIME_HOUR = -1

        /**
         * 禁用结束时间 分钟
         */
        var END_DISABLE_TIME_MINUTE = -1
    }

}

/**
 * 顶层名称：ConfidenceLevels.xxx、DeviceSettings.xxx 与 DeviceSettings.ConfidenceLevels.xxx 都是上面伴生对象的常量
 */
typealias ConfidenceLevels = DeviceConfig.Companion

typealias DeviceSettings = DeviceConfig

// Java 风格的存取方法，供以 DeviceConfig.accessor.setXxx(..) / getXxx() 调用的代码使用
fun DeviceConfig.Companion.setIdentification(value: Boolean) { isIdentification = value }
/**
 * These setters assign the value straight through with no range check, so a value such as 25 or -1
 * is stored as given.
 */
fun DeviceConfig.Companion.setALWAYS_DISABLED(value: Boolean) { ALWAYS_DISABLED = value }
fun DeviceConfig.Companion.setLED_IS_CONSTANTLY_BRIGHT(value: Boolean) { LED_IS_CONSTANTLY_BRIGHT = value }
fun DeviceConfig.Companion.setAUTO_CLEAR_UP_DATA_TIME_HOUR(value: Int) { AUTO_CLEAR_UP_DATA_TIME_HOUR = value }
fun DeviceConfig.Companion.setAUTO_CLEAR_UP_DATA_TIME_MINUTE(value: Int) { AUTO_CLEAR_UP_DATA_TIME_MINUTE = value }
fun DeviceConfig.Companion.setDEVICE_UPLOAD_INFO_HOUR(value: Int) { DEVICE_UPLOAD_INFO_HOUR = value }
fun DeviceConfig.Companion.setDEVICE_RESTART_TIME_HOUR(value: Int) { DEVICE_RESTART_TIME_HOUR = value }
fun DeviceConfig.Companion.setDEVICE_RESTART_TIME_MINUTE(value: Int) { DEVICE_RESTART_TIME_MINUTE = value }
fun DeviceConfig.Companion.setSTART_DISABLE_TIME_HOUR(value: Int) { START_DISABLE_TIME_HOUR = value }
fun DeviceConfig.Companion.setSTART_DISABLE_TIME_MINUTE(value: Int) { START_DISABLE_TIME_MINUTE = value }
fun DeviceConfig.Companion.setEND_DISABLE_TIME_HOUR(value: Int) { END_DISABLE_TIME_HOUR = value }
fun DeviceConfig.Companion.setEND_DISABLE_TIME_MINUTE(value: Int) { END_DISABLE_TIME_MINUTE = value }
fun DeviceConfig.Companion.setLED_START_TIME_HOUR(value: Int) { LED_START_TIME_HOUR = value }
fun DeviceConfig.Companion.setLED_START_TIME_MINUTE(value: Int) { LED_START_TIME_MINUTE = value }
fun DeviceConfig.Companion.setLED_END_TIME_HOUR(value: Int) { LED_END_TIME_HOUR = value }
fun DeviceConfig.Companion.setLED_END_TIME_MINUTE(value: Int) { LED_END_TIME_MINUTE = value }
/**
 * Before any setter runs, each of these getters returns -1, the field's initial value.
 */
fun DeviceConfig.Companion.getSTART_DISABLE_TIME_HOUR(): Int = START_DISABLE_TIME_HOUR
fun DeviceConfig.Companion.getSTART_DISABLE_TIME_MINUTE(): Int = START_DISABLE_TIME_MINUTE
fun DeviceConfig.Companion.getEND_DISABLE_TIME_HOUR(): Int = END_DISABLE_TIME_HOUR
fun DeviceConfig.Companion.getEND_DISABLE_TIME_MINUTE(): Int = END_DISABLE_TIME_MINUTE
fun DeviceConfig.Companion.getLED_START_TIME_HOUR(): Int = LED_START_TIME_HOUR
fun DeviceConfig.Companion.getLED_START_TIME_MINUTE(): Int = LED_START_TIME_MINUTE
fun DeviceConfig.Companion.getLED_END_TIME_HOUR(): Int = LED_END_TIME_HOUR
fun DeviceConfig.Companion.getLED_END_TIME_MINUTE(): Int = LED_END_TIME_MINUTE
