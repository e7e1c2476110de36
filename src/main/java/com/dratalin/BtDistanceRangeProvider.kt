/*
 * Parses the "min-max" distance setting into two nullable ints, e.g. "40-120" gives (40, 120), "x"
 * gives (null, null).
 */
package com.dratalin

object BtDistanceRangeProvider : Function0<Pair<Int?, Int?>> {
    override fun invoke(): Pair<Int?, Int?> {
        val settings = SettingsHolder.settings
        val text = settings.btDetectionDistance
        return text.split("-").let {
            Pair(it.getOrNull(0)?.toIntOrNull(), it.getOrNull(1)?.toIntOrNull())
        }
    }
}
