/*
 * Every call returns a new SimpleDateFormat for year-month-day text in the default locale.
 */
package com.dratalin

import java.text.SimpleDateFormat
import java.util.Locale

object DateFormatFactory: () -> SimpleDateFormat {
    override fun invoke(): SimpleDateFormat {
        return SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.getDefault()
        )
    }
}
