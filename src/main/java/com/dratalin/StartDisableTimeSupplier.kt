/*
 * Builds a SelectDateUtils set to the configured disable start time from the shared settings,
 * changing only the hour and minute of its calendar.
 */
package com.dratalin

import java.util.Calendar
import kotlin.jvm.internal.Lambda

/* Disable time */
object StartDisableTimeSupplier : Lambda<SelectDateUtils>(0), Function0<SelectDateUtils> {
    override fun invoke(): SelectDateUtils = SelectDateUtils().apply {
        val timeParts = SettingsHolder.settings.startDisableTime.split(":")
        // "19:05" gives hour 19 and minute 5; a missing or non-numeric hour defaults to 17, and
        // the minute to 0.
        val hour = timeParts.getOrNull(0)?.toIntOrNull() ?: 17
        val minute = timeParts.getOrNull(1)?.toIntOrNull() ?: 0
        this.mSelectCalendar[Calendar.HOUR_OF_DAY] = hour
        this.mSelectCalendar[Calendar.MINUTE] = minute
    }
}
