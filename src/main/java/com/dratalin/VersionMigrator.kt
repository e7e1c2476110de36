/*
 * Applies one-time settings migrations after the app is upgraded. compatible() is the entry point:
 * it may raise the media volume, then reads the last stored version code, falling back to 10000382
 * when it is -1. Each migrateX or reset step compares that version with its own threshold and
 * rewrites SettingsHolder.settings or PreferenceStore keys only when the version is older. Finally
 * it stores 10000382 as the last version, so later launches skip every version-gated step. Steps
 * share the same settings object, so their order matters where one step reads a value another step
 * writes.
 */
package com.dratalin

import android.content.Context
import android.media.AudioManager

/**
 * 负责处理应用版本更新后的数据迁移逻辑
 */
class VersionMigrator {

    /**
     * 将媒体音量调到最大
     */
    fun setMaxMediaVolume() {
        // A hard cast: this throws if the system service is not an AudioManager, unlike the safe
        // cast in compatible().
        val audio = App.instance().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Flags 0 changes the volume silently, with no on-screen slider or feedback sound.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0)
    }

    fun compatible() {
        // With the safe cast, a missing AudioManager gives current 0 and max 15, so only the
        // first-open flag can trigger the volume change.
        val audio = App.instance().getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        val current = audio?.getStreamVolume(AudioManager.STREAM_MUSIC)?.toFloat() ?: 0f
        val max = audio?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 15
        
        // The float comparison is exact: with max 15 the target is 3.0, so only volume 3 triggers
        // it; with max 10, only volume 2 does.
        if (PreferenceStore.getBoolean("is_first_open", true) || current == (max * 0.2f)) {
            // The flag is cleared before raising the volume, so later launches trigger only
            // through the 20% check.
            PreferenceStore.putBoolean("is_first_open", false)
            setMaxMediaVolume()
        }

        // 默认 version 设置为 10000382
        val version = SettingsHolder.settings.lastVersionCode.takeIf { it != -1L } ?: 10000382L

        // The voice remap and resource refresh run only on debug builds or on the first open of a
        // new version, while the steps below run on every launch and rely on their own version
        // checks.
        if (App.instance().isDebug || SettingsHolder.settings.isFirstOpenNewVersion) {
            migrateVoicePositions(version)
            VoiceHelper.updateVoiceRes(App.instance())
        }

        // migrateOldServerAddress runs before migrateServerModes, so mode detection sees the
        // rewritten host, and migrateIdCardModel runs before migrateStrangerVoice, which reads the
        // idCardModel it may set.
        migrateOldServerAddress(version)
        resetLedConstantlyBright(version)
        migrateReadCardType(version)
        migrateLedFillLight(version)
        migrateMinFaceDistance(version)
        migrateIdCardModel(version)
        migrateConfidenceSpeedPriority(version)
        migrateServerModes(version)
        migrateStrangerVoice(version)
        migrateBodyTemperatureSerialPort(version)
        migrateBodyTemperatureCorrection(version)
        migrateFacePassConfidence(version)

        // 更新版本号存档
        val nowVersion = 10000382L
        // Once 10000382 is stored, the version below every threshold check stays false, so no
        // migration repeats.
        SettingsHolder.settings.lastVersionCode = nowVersion
        SettingsHolder.settings.isFirstOpenNewVersion = false
    }

    /**
     * 兼容旧的服务器地址
     */
    fun migrateOldServerAddress(version: Long) {
        // Debug builds keep their configured addresses unchanged.
        if (App.instance().isDebug) return
        if (version < 10000306) {
            val synAddress = SettingsHolder.settings.serverSynAddress
            if (synAddress.startsWith("203.0.113.10")) {
                SettingsHolder.settings.serverSynAddress =
                    synAddress.replace("203.0.113.10", "prod-server.example")
            }
            val updateAddress = SettingsHolder.settings.serverUpdateAddress
            if (updateAddress.startsWith("203.0.113.10")) {
                SettingsHolder.settings.serverUpdateAddress =
                    updateAddress.replace("203.0.113.10", "prod-server.example")
            }
        }
    }

    /**
     * Only the first matching branch runs: ID card mode first, then QR mode, then the default
     * stranger-voice remap.
     */
    fun migrateStrangerVoice(version: Long) {
        if (version < 10000355) {
            if (SettingsHolder.settings.idCardModel != 0) {
                VoiceHelper.changeStrangerVoiceToSwipeIDCard()
                return
            }

            if (SettingsHolder.settings.isIdentifyQR) {
                VoiceHelper.changeStrangerVoiceToSwipeQRCode()
                return
            }

            val normalStrangerPosition = SettingsHolder.settings.strangerVoicePosition
            // Positions 0 and 5 move to list entry 2; if the voice list has fewer than three
            // entries, getOrNull returns null and nothing changes.
            if (normalStrangerPosition == 0 || normalStrangerPosition == 5) {
                val bean = VoiceHelper.createStrangeVoices(App.instance()).getOrNull(2)
                if (bean != null) {
                    SettingsHolder.settings.normalStrangerVoicePosition = 2
                    SettingsHolder.settings.strangerVoicePosition = 2
                    SettingsHolder.settings.strangerVoiceResource = bean.resourceId
                    SettingsHolder.settings.strangerVoice = bean.text
                }
            }
        }
    }

    /**
     * 迁移服务器模式判定
     */
    fun migrateServerModes(version: Long) {
        // A test-host prefix normalises the address and sets mode 2, a production prefix only
        // normalises the address, and any other address resets the mode to 0; the update address
        // below follows the same rule.
        if (version < 10000348) {
            val synAddress = SettingsHolder.settings.serverSynAddress
            when {
                synAddress.startsWith("203.0.113.10") || synAddress.startsWith("test-server.example") -> {
                    SettingsHolder.settings.serverSynAddress = "test-server.example"
                    SettingsHolder.settings.dataServerMode = 2
                }
                synAddress.startsWith("203.0.113.20") || synAddress.startsWith("prod-server.example") -> {
                    SettingsHolder.settings.serverSynAddress = "prod-server.example"
                }
                else -> {
                    SettingsHolder.settings.dataServerMode = 0
                }
            }

            val updateAddress = SettingsHolder.settings.serverUpdateAddress
            when {
                updateAddress.startsWith("203.0.113.10") || updateAddress.startsWith("test-server.example") -> {
                    SettingsHolder.settings.serverUpdateAddress = "test-server.example"
                    SettingsHolder.settings.updateServerMode = 2
                }
                updateAddress.startsWith("203.0.113.20") || updateAddress.startsWith("prod-server.example") -> {
                    SettingsHolder.settings.serverUpdateAddress = "prod-server.example"
                }
                else -> {
                    SettingsHolder.settings.updateServerMode = 0
                }
            }
        }
    }

    /**
     * 迁移读取和写入卡片模式
     */
    fun migrateReadCardType(version: Long) {
        if (version < 10000319) {
            // Old combined values are split: 1 to 3 become write types with read 0, 4 and 5 become
            // read types 1 and 2 with write 0, and other values are left as they are.
            when (SettingsHolder.settings.readCardType) {
                1 -> {
                    SettingsHolder.settings.readCardType = 0
                    SettingsHolder.settings.writeCardType = 1
                }
                2 -> {
                    SettingsHolder.settings.readCardType = 0
                    SettingsHolder.settings.writeCardType = 2
                }
                3 -> {
                    SettingsHolder.settings.readCardType = 0
                    SettingsHolder.settings.writeCardType = 3
                }
                4 -> {
                    SettingsHolder.settings.readCardType = 1
                    SettingsHolder.settings.writeCardType = 0
                }
                5 -> {
                    SettingsHolder.settings.readCardType = 2
                    SettingsHolder.settings.writeCardType = 0
                }
            }
        }
    }

    /**
     * 迁移最小人脸距离
     */
    fun migrateMinFaceDistance(version: Long) {
        if (version < 10000333) {
            // Each listed minFace value maps to a fixed distance, for example 25 gives 1.5f;
            // unlisted values fall back to 3.0f.
            val distance = when (SettingsHolder.settings.minFace) {
                50 -> 0.6f
                35 -> 1.0f
                25 -> 1.5f
                18 -> 2.0f
                14 -> 2.5f
                10 -> 3.0f
                else -> 3.0f
            }
            SettingsHolder.settings.minFaceDistance = distance
        }
    }

    /**
     * 如果本来是常亮，把起止时间都设为 00:00 并删除旧键
     */
    fun resetLedConstantlyBright(version: Long) {
        // Both times are set to 00:00 only when the old constantly-bright flag was on, and then
        // the old key is removed.
        if (version < 10000319 && SettingsHolder.settings.isLEDConstantlyBright) {
            SettingsHolder.settings.ledStartTime = "00:00"
            SettingsHolder.settings.ledEndTime = "00:00"
            PreferenceStore.removeKey("key_led_constantly_bright")
        }
    }

    /**
     * 迁移速度优先/精准优先/普通
     */
    fun migrateConfidenceSpeedPriority(version: Long) {
        // Applies only to that algorithm flavor and only when closeSpeedPriorityCount is 3 or
        // less.
        if (version < 10000343 && AlgorithmSettings.isWffrFlavor) {
            if (SettingsHolder.settings.closeSpeedPriorityCount <= 3) {
                val confidenceLevel = SettingsHolder.settings.confidenceLevel
                val isSpeedPriority = confidenceLevel == DeviceConfig.accessor.LEVEL_SPEED_PRIORITY &&
                        SettingsHolder.settings.speedPriorityState == 1
                if (isSpeedPriority || confidenceLevel == DeviceConfig.accessor.LEVEL_NORMAL) {
                    SettingsHolder.settings.confidenceLevel = -3f
                }
            }
        }
        // This line is outside the version check, so the old key is removed on every launch.
        PreferenceStore.removeKey("key_old_confidence")
    }

    /**
     * 迁移默认模式及其身份证模式转换
     */
    fun migrateIdCardModel(version: Long) {
        if (version < 10000335) {
            var isNeedToUpdate = false
            // Modes 7, 5 and 1 map to idCardModel 3, 2 and 1, and verificationMode then becomes 4;
            // any other mode leaves both settings unchanged.
            when (SettingsHolder.settings.verificationMode) {
                7 -> {
                    isNeedToUpdate = true
                    SettingsHolder.settings.idCardModel = 3
                }
                5 -> {
                    isNeedToUpdate = true
                    SettingsHolder.settings.idCardModel = 2
                }
                1 -> {
                    isNeedToUpdate = true
                    SettingsHolder.settings.idCardModel = 1
                }
            }
            if (isNeedToUpdate) {
                SettingsHolder.settings.verificationMode = 4
            }
        }
    }

    /**
     * 迁移补光模式
     */
    fun migrateLedFillLight(version: Long) {
        if (version < 10000334) {
            if (!SettingsHolder.settings.isOpenLED) {
                SettingsHolder.settings.fillLightMode = 1
            }
            PreferenceStore.removeKey("key_OPEN_led")
        }
    }

    /**
     * FacePass 版本的置信度阈值调整
     */
    fun migrateFacePassConfidence(version: Long) {
        if (version < 10000360) {
            // Other algorithm flavors leave the threshold untouched.
            if (!AlgorithmSettings.isFacePassFlavor) return
            val confidenceLevel = SettingsHolder.settings.confidenceLevel
            // Exact float matches only: 65, 75 and 85 each drop by 2.55, so 75.0 becomes 72.45,
            // and any other value is kept.
            if (confidenceLevel == 65.0f) {
                SettingsHolder.settings.confidenceLevel = 62.45f
            } else if (confidenceLevel == 75.0f) {
                SettingsHolder.settings.confidenceLevel = 72.45f
            } else if (confidenceLevel == 85.0f) {
                SettingsHolder.settings.confidenceLevel = 82.45f
            }
        }
    }

    /**
     * 重新映射进门、出门和通行语音的位置
     */
    fun migrateVoicePositions(version: Long) {
        if (version < 10000376) {
            // Enter positions 5 and 6 map to 14, positions above 6 shift down by two (9 becomes
            // 7), and lower positions are kept.
            SettingsHolder.settings.enterVoicePosition = when (val p = SettingsHolder.settings.enterVoicePosition) {
                5, 6 -> 14
                else -> if (p > 6) p - 2 else p
            }
            SettingsHolder.settings.outVoicePosition = when (val p = SettingsHolder.settings.outVoicePosition) {
                // Out and access positions 3 and 4 map to 0, positions above 4 shift down by two
                // (7 becomes 5), and lower positions are kept.
                3, 4 -> 0
                else -> if (p > 4) p - 2 else p
            }
            SettingsHolder.settings.accessVoicePosition = when (val p = SettingsHolder.settings.accessVoicePosition) {
                3, 4 -> 0
                else -> if (p > 4) p - 2 else p
            }
        }
    }

    /**
     * 兼容体温的矫正值
     */
    fun migrateBodyTemperatureCorrection(version: Long) {
        if (version < 10000359) {
            // The old value was stored as an int and defaults to 0 when the key is missing; it is
            // copied into the float setting.
            val correctionValue = PreferenceStore.getInt("KEY_BODY_TEMPERATURE_CORRECTION_VALUE", 0)
            SettingsHolder.settings.bodyTemperatureCorrectionValue = correctionValue.toFloat()
        }
    }

    /**
     * 兼容额温串口
     */
    fun migrateBodyTemperatureSerialPort(version: Long) {
        // Runs only for versions 10000352 through 10000356 inclusive; a missing old key gives port
        // "4", and the port type is set to 1.
        if (version in 10000352..10000356) {
            val serialPort = PreferenceStore.getString("key_body_temperature_serial_port", "4")
            SettingsHolder.settings.bodyTemperatureSerialPort = serialPort
            SettingsHolder.settings.bodyTemperatureSerialPortType = 1
        }
    }
}
