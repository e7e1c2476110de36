/*
 * Applies configuration pushed to the device: update checks, a delayed reboot, company name and
 * advertising text, the sync server address, and recognition and device settings. Each setter
 * writes the new values into SettingsHolder.settings and collects the changed fields into a fresh
 * SettingConfig. That SettingConfig is then posted to the setting LiveData observers. Changing the
 * sync address can also start a history upload or point the WebSocket at a new URL, depending on
 * the current deviceCMType.
 */
package com.dratalin

import com.dratalin.repo.bean.DeviceSetting
import com.dratalin.repo.bean.IdentificationSetting
import com.dratalin.repo.bean.SettingConfig
import com.dratalin.repo.bean.TimeBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UpdateConfigHelper {
    companion object {
        fun checkUpdate() {
            PersonnelUploader().updateAppCheck(App.instance().applicationContext)
        }

        fun reboot() {
            // Restart the device after a short delay
            GlobalScope.launch(Dispatchers.Main) {
                // The 1500 ms wait runs in GlobalScope, so it is not tied to any screen's
                // lifecycle.
                delay(1500)
                DeviceUtils.instance.reboot()
            }
        }

        /**
         * A null clears the stored company name or advertising text rather than keeping the old
         * one.
         */
        fun setAd(companyName: String?, ad: String?) {
            SettingsHolder.settings.companyName = companyName
            // A null advertising text is stored as an empty string, while the posted SettingConfig
            // still carries the raw null.
            SettingsHolder.settings.advertising = ad ?: ""
            val updateSetting = SettingConfig(
                advertisingSlogan = ad,
                companyName = companyName
            )
            // The view model's LiveData is optional and is skipped when null; the verification
            // screen's LiveData is always posted.
            SettingViewModel.instance.liveDataUpdateSetting?.postValue(updateSetting)
            BaseVerificationFragment.mSettingConfigLiveData.postValue(updateSetting)
        }

        fun setSynServiceAddress(domainName: String, port: String) {
            // Examples: "host" and "8080" give "host:8080"; "host" with a blank port stays "host";
            // a blank domain gives "" whatever the port.
            var serverSynAddress = domainName
            val isPort = !port.isBlank()
            val hasAddress = !domainName.isBlank()
            if (hasAddress && isPort) {
                serverSynAddress = "$domainName:$port"
            } else if (!hasAddress) {
                serverSynAddress = ""
            }
            // The mode comes from the address prefix: 2 for the test server, 1 for production, and
            // 0 for anything else, including an empty address.
            if (serverSynAddress.startsWith("test.sync-server.example")) {
                SettingsHolder.settings.dataServerMode = 2
            } else if (serverSynAddress.startsWith("prod.sync-server.example")) {
                SettingsHolder.settings.dataServerMode = 1
            } else {
                SettingsHolder.settings.dataServerMode = 0
            }
            SettingsHolder.settings.serverSynAddress = serverSynAddress
            val updateSetting = SettingConfig()
            updateSetting.dataServerDomainName = serverSynAddress

            // Type 1 is switched to 2 and, like type 2, uploads history records; types 0 and 3
            // only reconnect the WebSocket; any other value changes nothing beyond the stored
            // address.
            when (SettingsHolder.settings.deviceCMType) {
                1 -> {
                    SettingsHolder.settings.deviceCMType = 2
                    updateSetting.deviceCMType = 2
                    RecordCleaner.uploadHistoryRecord(true)
                }

                2 -> {
                    RecordCleaner.uploadHistoryRecord(true)
                }

                0, 3 -> {
                    // Reconnect the WebSocket with the new address
                    WebSocketManager.default()?.changeUrl(
                        ApiUrls.getCompleteWebSocketAddress(skipDataServer = true)
                    )
                }
            }
            // This SettingConfig is posted to the view model only, not to the verification screen.
            SettingViewModel.instance.liveDataUpdateSetting?.postValue(updateSetting)
        }

        /**
         * Either argument may be null, and each nullable field inside is applied only when
         * present; both LiveData streams are posted even if nothing was set.
         */
        fun updateSetting(identificationSetting: IdentificationSetting?, deviceSetting: DeviceSetting?) {
            val updateSetting = SettingConfig()
            identificationSetting?.let {
                when (it.IdentificationMode) {
                    0, 1 -> {
                    }

                    2 -> {
                    }
                }

                it.IdentificationLevel?.let {
                    // Codes 0 to 2 map to the DeviceConfig level constants and 3 maps to -2; any
                    // other value is used directly as the confidence level.
                    var confidenceLevel = it.toFloat()
                    when (confidenceLevel) {
                        0f -> confidenceLevel = DeviceConfig.accessor.LEVEL_NORMAL
                        1f -> confidenceLevel =
                            DeviceConfig.accessor.LEVEL_SPEED_PRIORITY

                        2f -> confidenceLevel = DeviceConfig.accessor.LEVEL_PRECISION
                        3f -> confidenceLevel = -2f
                    }
                    updateSetting.identifyLevel = confidenceLevel
                    SettingsHolder.settings.confidenceLevel = confidenceLevel
                }

                it.LiveDetectionState?.let {
                    // The state is inverted: 0 turns live detection on, and any other value turns
                    // it off.
                    val openLiveDetection = (it.toInt() == 0)
                    updateSetting.isOpenLiveDetection = openLiveDetection
                    SettingsHolder.settings.isOpenLiveDetection = openLiveDetection
                }

                it.IdentificationStrangerState?.let {
                    // Same convention as live detection: 0 enables stranger identification.
                    val identifyStranger = it.toInt() == 0
                    updateSetting.identifyStranger = identifyStranger
                    SettingsHolder.settings.isIdentifyStranger = identifyStranger
                }
            }
            deviceSetting?.let {
                it.LEDState?.let {
                    val ledState = it.toInt()
                    updateSetting.fillLightMode = ledState
                    SettingsHolder.settings.fillLightMode = ledState
                }
                it.LEDOpenTime?.let {
                    // Expects a start and end time joined by one dash; any other shape is ignored.
                    // For "08:30-18:05", the start is 8:30 and the stored end string is "18:5",
                    // since numbers are not zero-padded.
                    val times = it.split("-")
                    if (times.size == 2) {
                        val ledTime = TimeBean()
                        val sTimes = times[0].split(":")
                        val startHour = sTimes.getOrNull(0)?.toIntOrNull()
                        val startMinute = sTimes.getOrNull(1)?.toIntOrNull()
                        if (startHour != null && startMinute != null) {
                            ledTime.startHour = startHour
                            ledTime.startMinute = startMinute
                            SettingsHolder.settings.ledStartTime =
                                "$startHour:$startMinute"
                        }
                        val eTimes = times[1].split(":")
                        val endHour = eTimes.getOrNull(0)?.toIntOrNull()
                        val endMinute = eTimes.getOrNull(1)?.toIntOrNull()
                        if (endHour != null && endMinute != null) {
                            ledTime.endHour = endHour
                            ledTime.endMinute = endMinute
                            SettingsHolder.settings.ledEndTime = "$endHour:$endMinute"
                        }
                        updateSetting.ledTime = ledTime
                        // Called even when one half failed to parse; that half's hour and minute
                        // are then passed as null, and its stored string is left unchanged.
                        DeviceUtils.instance
                            .updateLedTime(
                                SettingsHolder.settings.isOpenLED,
                                startHour,
                                startMinute,
                                endHour,
                                endMinute
                            )
                    }
                }
                it.Volume?.let {
                    // Volume arrives as a percentage, so 50 becomes 0.5, and the value setVolume
                    // returns is what gets reported as the volume proportion.
                    val volume = it.toInt()
                    updateSetting.volumeProportion =
                        DeviceUtils.instance.setVolume(volume / 100f)
                }
            }

            SettingViewModel.instance.liveDataUpdateSetting?.postValue(updateSetting)
            BaseVerificationFragment.mSettingConfigLiveData.postValue(updateSetting)
        }
    }
}
