/*
 * Sets up the HsOtgApi ID card reader inside a coroutine. It creates the API, then on the IO
 * dispatcher waits, copies base.dat and license.lic from assets into wltDir when they are missing,
 * and calls init. A result other than 1 marks the reader removed and reopens USB unless a USB
 * camera is present. Success goes on to getSimpleDateFormat.
 */
package com.dratalin

import android.content.Context
import com.huashi.otg.sdk.HsOtgApi
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IdCardHelper() {
    object DotDateFormatProvider : () -> SimpleDateFormat {
        override fun invoke(): SimpleDateFormat {
            return SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
        }
    }
    private fun initHSOtg(context: Context, delay: Long) {
        scope.launch {
            otgApi = HsOtgApi(MessageHandler(this@IdCardHelper), context.applicationContext)
            withContext(Dispatchers.IO) {
                // This fixed five-second wait always runs before the file checks.
                delay(5_000)
                val baseFile = File(wltDir + File.separator + "base.dat")

                if (!baseFile.exists()) {
                    FileUtils.copyFileByAssets(context, "base.dat", "base.dat", wltDir)
                }

                val licFile = File(wltDir + File.separator + "license.lic")

                if (!licFile.exists()) {
                    FileUtils.copyFileByAssets(context, "license.lic", "license.lic", wltDir)
                }
                // The caller's delay is added on top of the fixed wait, and zero or negative
                // values skip it.
                if (delay > 0) delay(delay)
                val handle = otgApi?.init()
                Logger.logInfo("id card 初始化结果 ---- $handle")

                if (handle == null || handle != 1) {
                    // Init failed: reopen the USB device unless it is a USB camera
                    if (!isUsbCamera()) {
                        removed = true
                        reopenUsb()
                    }
                } else {
                    getSimpleDateFormat()
                }
            }
        }
    }
}
