/*
 * Compares a timestamp with now, where 4,000 ms ago with interval 5000 is inside and 6,000 ms ago
 * is not; the object forwards to the top-level function.
 */
package com.dratalin

/**
 * True while fewer than [interval] milliseconds have passed since [time], i.e. [time] still lies
 * inside the period. A time in the future also counts as inside.
 */
fun isIntervalTimePeriod(time: Long, interval: Number): Boolean =
    System.currentTimeMillis() - time < interval.toLong()

object TimeUtils {

    fun isIntervalTimePeriod(time: Long, interval: Number): Boolean =
        com.dratalin.isIntervalTimePeriod(time, interval)

    inline fun <reified T> cast(obj: Any?): T? = obj.cast<T>()
}
