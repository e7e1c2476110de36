/*
 * Builds a SelectDateUtils set to the configured restart time, which is read from the shared
 * settings on each call.
 */
package com.dratalin

import java.util.Calendar
import kotlin.jvm.internal.Lambda

object RestartTimeSupplier : Lambda<SelectDateUtils>(0), Function0<SelectDateUtils> {
    override fun invoke(): SelectDateUtils = SelectDateUtils().apply {
        val timeParts = SettingsHolder.settings.restartTime.split(":")
        // "4:30" gives hour 4 and minute 30; a missing or non-numeric hour defaults to 3, and the
        // minute to 0.
        val hour = timeParts.getOrNull(0)?.toIntOrNull() ?: 3
        val minute = timeParts.getOrNull(1)?.toIntOrNull() ?: 0
        this.mSelectCalendar[Calendar.HOUR_OF_DAY] = hour
        this.mSelectCalendar[Calendar.MINUTE] = minute
    }
}
