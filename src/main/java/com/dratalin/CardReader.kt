/*
 * Reads card frames from a serial port and turns each one into a card number for a callback. read
 * opens one SerialPort per instance, and later calls return early until unInit closes and clears
 * it. Each frame is dumped to text, split on spaces into tokens, and the first token plus the
 * token count pick one of three parsers. Every parser ends in handleCardNumber, which strips
 * leading zeros, stores the number with setICCard and then calls the callback.
 */
package com.dratalin

import android.util.Log

class CardReader : BaseICCardImpl() {

    private var mAlcoholSerial: SerialPort? = null

    companion object

    fun init() {
    }

    override fun unInit() {
        super.unInit()
        mAlcoholSerial?.ClosePort() // 确保关闭串口，防止资源泄漏
        mAlcoholSerial = null
    }

    override fun writeByteArray(byteArray: ByteArray): Boolean {
        // Returns false when no port is open, whether read was never called or unInit has cleared
        // it.
        return mAlcoholSerial?.send(byteArray) ?: false
    }

    override fun read(callback: (String) -> Unit) {
        read("/dev/ttySAC4", 9600, callback)
    }

    override fun read(portPath: String, baudRate: Int, callback: (String) -> Unit) {
        // A second call ignores its portPath, baudRate and callback, so the first callback stays
        // in use.
        if (mAlcoholSerial != null) {
            Logger.logInfo("串口已经初始化过了 ----------- ")
            return
        }
        mAlcoholSerial = SerialPort(object : SerialDataListener {
            override fun SendToFather(
                bytes: ByteArray,
                length: Int,
                size: Int
            ) {
                val params =
                    mAlcoholSerial?.dumpBytes(bytes, length, size)?.split(" ")
                if (params != null) {
                    // Shadows the size parameter and counts tokens, not raw bytes.
                    val size = params.size
                    val firstItem = params.getOrNull(0)
                    Logger.logInfo("ic 卡数据 ----- $params")
                    // 根据首字节和数据长度选择解析方式
                    when {
                        // A frame that matches none of these patterns is dropped without notice.
                        size == 13 && firstItem == "02" -> paramsIDCard(params, callback)
                        size > 8 && firstItem == "20" -> paramsICOrIDCard(params, callback)
                        size > 8 && firstItem == "AA" -> paramsIPCCard(params, callback)
                    }
                }
            }
        }, portPath, baudRate)
    }

    /**
     * 解析以 02 开头、共 13 个字节的数据：
     * 第 1~8 个字节为卡号的十六进制字符编码。
     */
    private fun paramsIDCard(params: List<String>, callback: (String) -> Unit) {
        // 直接拼接卡号的十六进制字符串
        val sb = StringBuilder()
        // Tokens 1..8 are joined and then decoded pairwise into characters, e.g.
        // "3030303132333435" becomes "00012345", which handleCardNumber turns into "12345".
        for (i in 1..8) {
            sb.append(params[i])
        }
        Logger.logInfo("卡号：$sb   ${sb.toString().hexToString()}")
        val cardId = sb.toString().hexToString()
        handleCardNumber(cardId, callback)
    }

    /**
     * 根据第五个字节（01 / 04 / 05 / 06）确定卡号的起止位置
     */
    private fun paramsICOrIDCard(
        params: List<String>,
        callback: (String) -> Unit
    ) {
        val paramsSize = params.size
        // 第三个字节为 00，且第四个字节表示的数据长度小于列表长度减一
        if (params[2] == "00" && (params[3].toLongOrNull(16) ?: 0L) < paramsSize - 1) {
            var start = 0L
            var end = 0L
            when (params[4]) {
                "01" -> {
                    start = 5
                    end = (params[3].toLongOrNull(16) ?: 0L) + start - 1L
                }

                "04", "05", "06" -> {
                    start = 8
                    // With a length token of "0A", type "01" reads tokens 5..13 and types "04" to
                    // "06" read tokens 8..13.
                    end = (params[3].toLongOrNull(16) ?: 0L) + start - 4L
                }
            }
            val sb = StringBuilder()
            for (i in start until end) {
                sb.append(params.getOrNull(i.toInt()) ?: "")
            }
            Logger.logInfo("卡号：$sb")
            // 每个字节对应两个十六进制字符，长度不符则丢弃
            if (sb.length.toLong() == (end - start) * 2) {
                handleCardNumber(sb.toString(), callback)
            }
        }
    }

    /**
     * 卡号从第五个字节开始，长度由第三个字节给出
     */
    private fun paramsIPCCard(
        params: List<String>,
        callback: (String) -> Unit
    ) {
        // When AlgorithmSettings.isBaiduOnline() is true, only a length token of 09 is accepted.
        val paramsSize = params.size
        // 第二个字节为 00，且第三个字节表示的数据长度小于列表长度减一
        if (params[1] == "00" && (params[2].toLongOrNull(16) ?: 0L) < paramsSize - 1
            && (!AlgorithmSettings.isBaiduOnline() || (params[2].toLongOrNull(16) ?: 0L) == 0x09L)
        ) {
            // A length of 9 gives end 12, so tokens 4..11 form a 16-character number.
            var start = 4L
            val end = (params[2].toLongOrNull(16) ?: 0L) + start - 1L
            val sb = StringBuilder()
            for (i in start until end) {
                sb.append(params.getOrNull(i.toInt()) ?: "")
            }
            // 每个字节对应两个十六进制字符，长度不符则丢弃
            if (sb.length.toLong() == (end - start) * 2) {
                handleCardNumber(sb.toString(), callback)
            }
        }
    }

    /**
     * 将十六进制字符串转为字符串
     */
    private fun String.hexToString(): String {
        try {
            val sb = StringBuilder() // 存储转换后的字符
            val temp = StringBuilder()
            var i = 0
            // An odd trailing character is skipped, and a pair that is not hex throws, which is
            // logged and yields "".
            while (i < length - 1) {
                val str = substring(i, i + 2).toInt(16)
                sb.append(str.toChar())
                temp.append(str)
                i += 2
            }
            return sb.toString()
        } catch (e: Exception) {
            Logger.logError("转换异常：${Log.getStackTraceString(e)}")
        }
        return ""
    }

    /**
     * 统一卡号处理
     */
    private fun handleCardNumber(cardId: String, callback: (String) -> Unit) {
        // 删除开头的 0（比如 000001 -> 1）
        val cardNumber = cardId.replaceFirst("^(0+)".toRegex(), "")
        // The number is stored before the callback runs, and an all-zero id becomes an empty
        // string.
        setICCard(cardNumber)
        Logger.logInfo("串口数据 --------- 解析后： $cardNumber")
        callback.invoke(cardNumber)
    }
}
