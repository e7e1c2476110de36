/*
 * Returns a new year-month-day formatter per call, in LocaleHolder2's locale.
 */
package com.dratalin

import java.text.SimpleDateFormat

object FileDateFormat : () -> SimpleDateFormat {
    override fun invoke(): SimpleDateFormat =
        SimpleDateFormat(
            "yyyy-MM-dd", LocaleHolder2.getLocale()
        )
}
