/*
 * Reduces the timestamp to minutes since midnight in the device's default time zone and compares
 * that with the bounds, ignoring seconds. For example, 05:00 gives 300, which lies inside
 * 22:00-06:00 (1320 to 360) because 300 <= 360.
 */
package com.dratalin

import java.util.Calendar

class TimeCalculationUtils {

    /**
     * time 是否落在 开始 时:分 到 结束 时:分 之间（含两端）。结束早于开始时跨过零点，
     * 例如 22:00-06:00 包含 23:30 与 05:00。
     */
    fun isTimePeriod(startHour: Int, startMinute: Int, endHour: Int, endMinute: Int, time: Long): Boolean {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        val now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
        val start = startHour * 60 + startMinute
        val end = endHour * 60 + endMinute
        return if (start <= end) {
            now in start..end
        } else {
            now >= start || now <= end
        }
    }
}
