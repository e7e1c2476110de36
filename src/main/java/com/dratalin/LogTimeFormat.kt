/*
 * Returns a new month-day, 24-hour time formatter without a year, in LocaleHolder2's locale.
 */
package com.dratalin

import java.text.SimpleDateFormat

object LogTimeFormat : () -> SimpleDateFormat {
    override fun invoke(): SimpleDateFormat =
        SimpleDateFormat(
            "MM-dd HH:mm:ss", LocaleHolder2.getLocale()
        )
}
