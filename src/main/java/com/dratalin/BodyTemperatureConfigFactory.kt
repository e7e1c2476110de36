/*
 * Builds a new BodyTemperatureInfo from SettingsHolder values read at call time, so a settings
 * change shows up only in later calls.
 */
package com.dratalin

object BodyTemperatureConfigFactory : Function0<BodyTemperatureInfo> {
    override fun invoke(): BodyTemperatureInfo = with(SettingsHolder) {
        // the two float thresholds keep their defaults
        BodyTemperatureInfo(
            bodyTemperatureDetectMode,
            isLowBTCanPass = isLowBTCanPass,
            isPlayBodyTemperature = isPlayBodyTemperature,
            temperatureUnit = temperatureUnit,
        )
    }
}
