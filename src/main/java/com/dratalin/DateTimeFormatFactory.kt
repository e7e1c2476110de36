/*
 * Every call returns a new SimpleDateFormat that joins the date and 24-hour time with a slash.
 */
package com.dratalin

import java.text.SimpleDateFormat
import java.util.Locale

object DateTimeFormatFactory : () -> SimpleDateFormat {
    override fun invoke(): SimpleDateFormat {
        return SimpleDateFormat(
            "yyyy-MM-dd/HH:mm",
            Locale.getDefault()
        )
    }
}
