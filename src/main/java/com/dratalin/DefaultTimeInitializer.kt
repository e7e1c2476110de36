package com.dratalin

import java.util.Calendar

/**
 * Builds a [SelectDateUtils] whose select calendar is preset to the
 * `autoClearUpDataTime` setting ("hour:minute"). A missing or invalid hour
 * falls back to 3, a missing or invalid minute to 0.
 */
internal object DefaultTimeInitializer : Function0<SelectDateUtils> {

    override fun invoke(): SelectDateUtils {
        val selectDateUtils = SelectDateUtils()
        // "22:30" gives hour 22 and minute 30, and "5" gives hour 5 and minute 0.
        val split = SettingsHolder.settings.autoClearUpDataTime.split(":")
        val hour = split.getOrNull(0)?.toIntOrNull() ?: 3
        val minute = split.getOrNull(1)?.toIntOrNull() ?: 0
        // Only hour and minute are set; the date and seconds keep the current time's values.
        selectDateUtils.mSelectCalendar.set(Calendar.HOUR_OF_DAY, hour)
        selectDateUtils.mSelectCalendar.set(Calendar.MINUTE, minute)
        return selectDateUtils
    }
}
