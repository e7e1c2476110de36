/*
 * Mutable settings bean for temperature screening, with an on/off flag derived from the mode.
 */
package com.dratalin

/**
 * The body-temperature rule of the door: detect mode (0 off), the normal range in °C, whether a
 * low reading may pass, whether the reading is spoken, and the display unit.
 */
data class BodyTemperatureInfo(
    var bodyTemperatureMode: Int = 0,
    var minBodyTemperature: Float = 35.5f,
    var maxBodyTemperature: Float = 37.5f,
    var isLowBTCanPass: Boolean = true,
    var isPlayBodyTemperature: Boolean = false,
    var temperatureUnit: Int = 0,
) {
    /**
     * Any non-zero mode counts as on, so a mode of 2 enables detection just as 1 does.
     */
    val isOpenBodyTemperatureDetect: Boolean
        get() = bodyTemperatureMode != 0
}
