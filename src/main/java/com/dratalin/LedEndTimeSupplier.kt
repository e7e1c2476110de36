/*
 * Builds a SelectDateUtils set to the configured LED end time, which is read from the shared
 * settings on each call.
 */
package com.dratalin

import java.util.Calendar
import kotlin.jvm.internal.Lambda

object LedEndTimeSupplier : Lambda<SelectDateUtils>(0), Function0<SelectDateUtils> {
    override fun invoke(): SelectDateUtils = SelectDateUtils().apply {
        val timeParts = SettingsHolder.settings.ledEndTime.split(":")
        // "6:45" gives hour 6 and minute 45; a missing or non-numeric hour defaults to 8, and the
        // minute to 0.
        val hour = timeParts.getOrNull(0)?.toIntOrNull() ?: 8
        val minute = timeParts.getOrNull(1)?.toIntOrNull() ?: 0
        this.mSelectCalendar[Calendar.HOUR_OF_DAY] = hour
        this.mSelectCalendar[Calendar.MINUTE] = minute
    }
}
