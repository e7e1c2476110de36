/*
 * Drives a USB OTG ID-card reader through HsOtgApi. scheduleReadIdCard retries the driver's init
 * on the main dispatcher, and once init returns 1 it starts readIdCard. readIdCard runs an IO loop
 * that authenticates, reads and unpacks each card, then turns its dates into second timestamps and
 * passes an IdCardInfo to mIDCardInfoCallback. A USB listener registered by init re-initializes
 * the driver on reader insertion. On removal it sets a flag that blocks further scheduling and
 * cancels the read job. initJob and mReadIdCardJob are the shared handles that unInit cancels.
 */
package com.dratalin

import android.content.Context
import android.hardware.usb.UsbDevice
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.util.Log
import com.huashi.otg.sdk.HSIDCardInfo
import com.huashi.otg.sdk.HsOtgApi
import com.tencent.bugly.crashreport.CrashReport
import java.text.SimpleDateFormat
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class IdCardHelper {

    companion object {
        /**
         * wltDir is the directory handed to Unpack, and ID_IMAGE_PATH is the image path placed in
         * every reported IdCardInfo.
         */
        private val wltDir = Environment.getExternalStorageDirectory().absolutePath + "/wltlib"
        val ID_IMAGE_PATH = wltDir + "/zp.bmp"
        val ID_IMAGE_DATA_PATH = wltDir + "/zp.wlt"
    }

    private var mReadIdCardJob: Job? = null
    private var initJob: Job? = null
    var mIDCardInfoCallback: ((IdCardInfo) -> Unit)? = null
    private val mSimpleDateFormat: SimpleDateFormat by lazy { SimpleDateFormat("yyyyMMdd") }
    private var mUsbHelper: UsbHelper? = null
    private var otgApi: HsOtgApi? = null
    /**
     * This is the time of the last accepted scheduleReadIdCard call. Zero means nothing has been
     * scheduled yet, so the first call is never throttled.
     */
    private var lastScheduleTime: Long = 0

    /**
     * Removal sets this to true and insertion clears it. While it is true, scheduleReadIdCard
     * returns immediately, including the reschedules from the read loop's error path and from
     * MessageHandler.
     */
    private var mIsRemoveIDCardReader = false

    /**
     * This is written by the IO read loop and read by whichever thread calls readIdCard, so it is
     * marked volatile.
     */
    @Volatile
    private var mLastReadIdCardTime: Long = 0

    /**
     * what == 1 starts reading directly, without calling init. A negative what or 99 reschedules
     * init with a 1000 ms throttle window and delay. Any other value is only logged. Because &&
     * binds tighter than ||, the condition reads as (non-null and negative) or 99.
     */
    private class MessageHandler(private val idCardHelper: IdCardHelper) : Handler() {

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val what = msg?.what
            Logger.logInfo("id card handleMessage  $what ")
            when {
                what == 1 -> {
                    idCardHelper.readIdCard()
                }

                what != null && what < 0 || what == 99 -> {
                    idCardHelper.scheduleReadIdCard(App.instance(), 1000)
                }
            }
        }
    }

    private fun readIdCard() {
        var firstDelay: Long = 0
        if (mReadIdCardJob?.isActive == true) {
            // 如果任务已经在运行了，直接忽略掉这次调用
            if (TimeUtils.isIntervalTimePeriod(mLastReadIdCardTime, (10 * 1000).toLong())) {
                return
            }
            // 如果超过10秒时间没有完成 则取消该任务并开启新的任务
            firstDelay = 2000
            mReadIdCardJob?.cancel()
        }
        mReadIdCardJob = AppScope.launch(Dispatchers.IO) {
            try {
                delay(firstDelay)
                while (isActive) {
                    // This is refreshed at the top of every pass. A loop that keeps cycling
                    // through failures therefore stays recent, and only a pass stuck inside a
                    // driver call lets it age past 10 s.
                    mLastReadIdCardTime = System.currentTimeMillis()
                    val authenticate = otgApi?.Authenticate(200, 200)
                    // A null result from a null otgApi also differs from 1. In that case the loop
                    // just retries every 300 ms.
                    if (authenticate != 1) {
                        delay(300)
                        continue
                    }
                    val idCardInfo = HSIDCardInfo()
                    val readCard = otgApi?.ReadCard(idCardInfo, 200, 1300)
                    if (readCard != 1) {
                        Logger.logInfo("id card 身份证读取失败 $readCard")
                        delay(300)
                        continue
                    }
                    val peopleName = idCardInfo.peopleName

                    // An exception while unpacking the photo is only logged; the card is still reported
                    try {
                        val wltTime = otgApi?.Unpack(wltDir, idCardInfo.getwltdata())
                        // Any nonzero result skips this card and retries after 300 ms, including
                        // null when otgApi is null.
                        if (wltTime != 0) {
                            Logger.logInfo("id card 照片读取失败 $wltTime --- $peopleName")
                            delay(300)
                            continue
                        }
                    } catch (e: Exception) {
                        Logger.logInfo("异常 -------------- ${Log.getStackTraceString(e)}")
                    }

                    // -1 marks a date that could not be produced. The dates are parsed as
                    // yyyyMMdd, so "20301231" parses, while text in any other form throws, is
                    // posted to Bugly and leaves -1.
                    var failureTime: Long = -1
                    try {
                        failureTime = DeviceUtils.getSecondTimestamp(mSimpleDateFormat.parse(idCardInfo.endDate).time)

                    } catch (e: Exception) {
                        CrashReport.postCatchedException(e)
                    }
                    var effectiveTime: Long = -1
                    try {
                        effectiveTime = DeviceUtils.getSecondTimestamp(mSimpleDateFormat.parse(idCardInfo.strartDate).time)
                    } catch (e: Exception) {
                        CrashReport.postCatchedException(e)
                    }
                    var birthday: Long = -1
                    try {
                        birthday = DeviceUtils.getSecondTimestamp(idCardInfo.birthDay.time)
                    } catch (e: Exception) {
                        CrashReport.postCatchedException(e)
                    }
                    val cardInfo = IdCardInfo(
                        peopleName,
                        "ID000001",
                        ID_IMAGE_PATH,
                        idCardInfo.sex,
                        idCardInfo.people,
                        idCardInfo.addr,
                        birthday,
                        idCardInfo.idCard,
                        idCardInfo.department,
                        failureTime,
                        effectiveTime
                    )

                    // The callback runs on an IO thread. The loop then pauses 500 ms and reads
                    // again, so a card left on the reader can be reported on every pass.
                    mIDCardInfoCallback?.invoke(cardInfo)
                    delay(500)
                }
            } catch (e: CancellationException) {
                Logger.logError("id card cancel --------- ")
            } catch (e: Exception) {
                Logger.logError("id card 读取异常：${Log.getStackTraceString(e)}")
                CrashReport.postCatchedException(e)
                scheduleReadIdCard(App.instance().applicationContext, 1000)
            }
        }

    }

    private fun registerUsbReceiver(context: Context) {
        // 注册USB广播
        mUsbHelper = UsbHelper(context)
        mUsbHelper!!.registerReceiver(object : UsbMonitor.Listener {

            override fun insertUsb(device: UsbDevice?) {
                // The removal flag is cleared before init so that later schedules work again. If
                // otgApi has not been created yet, init yields null and no read starts.
                if (mUsbHelper?.isIDCardReader(device) == true) {
                    try {
                        mIsRemoveIDCardReader = false
                        val init = otgApi?.init()
                        Logger.logInfo("id card insert 初始化结果 ---- $init")
                        if (init == 1) {
                            readIdCard()
                        }
                    } catch (e: Exception) {
                        mIsRemoveIDCardReader = false
                        val init = otgApi?.init()
                        Logger.logInfo("id card insert 初始化结果 ---- $init")
                        if (init == 1) {
                            readIdCard()
                        }
                    }
                }
                Logger.logInfo("id card usb 插入 ----- ${device?.deviceId}  ${device?.deviceName} $device ")
            }

            override fun removeUsb(device: UsbDevice?) {
                if (mUsbHelper?.isIDCardReader(device) == true) {
                    try {
                        // The flag is set before cancelling, so the cancelled loop and any pending
                        // handler messages cannot restart init.
                        mIsRemoveIDCardReader = true
                        mReadIdCardJob?.cancel()
                        otgApi?.unInit()
                    } catch (e: Exception) {

                    }
                }
                Logger.logInfo("id card usb 移除 -----${device?.deviceId}  ${device?.deviceName} $device ")
            }

        })
    }

    fun init(context: Context) {
        // Scheduling runs first because otgApi is created inside that coroutine. The insert
        // listener depends on otgApi existing.
        scheduleReadIdCard(context)
        registerUsbReceiver(context)
    }

    fun unInit() {
        // The removal flag and lastScheduleTime are not reset here. Any exception is only logged.
        try {
            mReadIdCardJob?.cancel()
            initJob?.cancel()
            otgApi?.unInit()
            mUsbHelper?.unRegisterReceiver()
        } catch (e: Exception) {
            Logger.logInfo("id card 异常 -------- ${Log.getStackTraceString(e)}")
        }
    }

    fun scheduleReadIdCard(context: Context, firstDelay: Long = 0) {
        if (mIsRemoveIDCardReader) return
        // firstDelay is also the throttle window. A request that TimeUtils reports as within that
        // window of the last accepted one is dropped.
        if (lastScheduleTime != 0L && TimeUtils.isIntervalTimePeriod(
                lastScheduleTime,
                firstDelay
            )
        ) return
        lastScheduleTime = System.currentTimeMillis()
        initJob?.cancel()
        // Each schedule replaces the previous retry job, so only one init loop runs at a time.
        initJob = AppScope.launch(Dispatchers.Main) {
            if (otgApi == null) {
                // The driver object is created once and then reused, together with the context
                // from the first call.
                otgApi = HsOtgApi(context)
            }
            var count = 0
            delay(firstDelay)

            // count runs from 1 to 30, giving at most 30 init attempts spaced 1 s apart. An
            // exception skips the delay, so a throwing init uses up attempts immediately.
            while (isActive && ++count <= 30) {
                try {
                    val init = otgApi?.init()
                    Logger.logInfo("id card初始化结果 ---- $init")
                    // isActive is checked again after init so that a schedule cancelled during the
                    // call does not start reading.
                    if (init == 1 && isActive) {
                        readIdCard()
                        break
                    }
                    delay(1000)
                } catch (e: Exception) {
                    if (e !is CancellationException) {
                        Logger.logInfo("id card exception  ------------- $e ${Log.getStackTraceString(e)}")
                        CrashReport.postCatchedException(e)
                    }
                }
            }
        }
    }
}
