/*
 * Each invoke builds a fresh year-month-day SimpleDateFormat in the default locale.
 */
package com.dratalin.settings.activity

import java.text.SimpleDateFormat
import java.util.Locale

object DateFormatSupplier : () -> SimpleDateFormat {
    override fun invoke(): SimpleDateFormat {
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    }
}
