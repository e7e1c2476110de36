/*
 * Reads card numbers from a Wiegand device on a background thread and writes card numbers back
 * out. read opens the device and starts a loop thread that polls read26. Each decimal read is
 * turned into uppercase hex, trimmed of leading zeros, stored with setICCard and passed to the
 * callback. unInit closes the device, interrupts the thread and clears it, so a later read builds
 * a new one.
 */
package com.dratalin

import com.dratalin.wiegand.wiegand
import java.util.Locale

class WiegandReader(var type: Int) : BaseICCardImpl() {

    fun init() {
    }

    private var readThread: ReadLoopThread? = null

    class ReadLoopThread(private val callback: (String) -> Unit) : Thread() {
        override fun run() {
            while (!isInterrupted) {
                logInfo("韦根  循环读取")
                val cardNo: String? = wiegand.read26()
                // Empty and "0" reads are skipped, so polling continues without a callback.
                if (cardNo != null && cardNo != "0") {
                    callback.invoke(cardNo)
                }
            }
            logInfo("韦根  close")
            // After interruption the loop also closes the device, as well as unInit.
            wiegand.closedevice()
        }
    }

    private fun handleCardNumber(cardNo: String, callback: (String) -> Unit) {
        val result = cardNo.replaceFirst(Regex("^(0+)"), "")
        setICCard(result)
        logInfo("韦根数据 --------- 解析后： $result")
        callback.invoke(result)
    }

    override fun read(callback: (String) -> Unit) {
        logInfo("韦根  opendevice")
        wiegand.opendevice()
        if (readThread == null) {
            readThread = ReadLoopThread {
                // A read that is not numeric becomes -1 and is dropped. For example, "255" becomes
                // 255 and then "FF".
                val longCardNo: Long = it.toLongOrNull() ?: -1
                if (longCardNo != -1L) {

                    // 需要将十进制 转换成 十六进制
                    val cardNo = longCardNo.toString(16).uppercase(LocaleHolder.locale ?: Locale.CANADA)

                    handleCardNumber(cardNo, callback)
                }
            }
        }
        if (readThread?.isAlive == false) {
            readThread?.start()
        }
    }

    override fun unInit() {
        super.unInit()
        logInfo("韦根  closedevice")
        wiegand.closedevice()
        readThread?.interrupt()
        readThread = null
    }

    override fun write(inputCard: String): Boolean {
        // -----------韦根输出
        if (inputCard.isBlank()) {
            return false
        }
        logInfo("卡号输出  韦根输出 --- $inputCard")
        // type 1 selects write26 and 2 selects write32. Any other value writes nothing and returns
        // false.
        return when (type) {
            1 -> wiegand.write26(inputCard)
            2 -> wiegand.write32(inputCard)
            else -> false
        }
    }
}
