/*
 * Each invoke builds a new default-locale SimpleDateFormat for dates with 24-hour time.
 */
package com.dratalin.settings.activity

import java.text.SimpleDateFormat
import java.util.Locale

object DateTimeFormatSupplier : () -> SimpleDateFormat {
    override fun invoke(): SimpleDateFormat {
        return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    }
}
