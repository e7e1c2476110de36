/*
 * Each call yields a new 24-hour date-time formatter in the default locale.
 */
package com.dratalin

import java.text.SimpleDateFormat
import java.util.Locale

object DateTimeFormat : () -> SimpleDateFormat {
    override fun invoke(): SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
}
