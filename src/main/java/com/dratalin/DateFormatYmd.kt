/*
 * Each call builds a new year.month.day formatter using the default locale.
 */
package com.dratalin

import java.text.SimpleDateFormat
import java.util.Locale

object DateFormatYmd : () -> SimpleDateFormat {
    override fun invoke(): SimpleDateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
}
