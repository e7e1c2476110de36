/*
 * Holds one device configuration record; every field is nullable and defaults to null, so an unset
 * setting stays distinct from any given value, including zero.
 */
package com.dratalin.repo.bean

data class DeviceSetting(
    val Language: Int? = null,
    val DeviceType: Int? = null,
    val SuccessVoice: String? = null,
    val OpenDoorDelay: Int? = null,
    val RestartTime: String? = null,
    val Volume: Int? = null,
    val BeautyState: Int? = null,
    val AutoUpdate: Int? = null,
    val UniversalVoiceState: Int? = null,
    val PlayUsername: Int? = null,
    val DisabledState: Int? = null,
    val DisableTime: String? = null,
    val LEDState: Int? = null,
    val LEDOpenTime: String? = null
)
