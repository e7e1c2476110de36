/*
 * Keeps the device's persistent settings as properties of one companion object, with most
 * properties backed by a single string key in PreferenceStore. A getter reads its key through the
 * typed PreferenceStore call and supplies a fallback default. A setter writes the new value
 * straight back under the same key, and the object holds no backing fields of its own. A few
 * getters add logic on top of the stored value: identificationInterval clamps, realConfidenceLevel
 * maps a sentinel, identificationMode picks a flavor-based default, serverUpdateAddress replaces
 * an empty string and isLowBTCanPass stores a Boolean as an Int. Several string defaults come from
 * App.instance() resources, so those getters need the application instance to exist before they
 * are read.
 */
package com.dratalin

/**
 * Has no members of its own; all state is reached through the companion, so callers write
 * SettingsHolder.someSetting or use one of the aliases declared after the class.
 */
internal class SettingsHolder {
    /**
     * The companion is named, so Kotlin code can reach it as SettingsHolder.DeviceSettings as well
     * as through SettingsHolder directly. Every key string below is the persisted identity of a
     * value, so renaming or "correcting" a key makes existing stored values unreachable and the
     * default is returned instead.
     */
    companion object DeviceSettings {
        /**
         * 本设置对象本身，供以 SettingsHolder.settings.xxx、AppConfig.settings.xxx 调用的代码使用
         */
        val settings: DeviceSettings
            get() = this

        // 美颜相机
        var isOpenBeauty: Boolean
            get() = false
            set(isOpenBeauty) {
                PreferenceStore.putBoolean("key_b_is_open_beauty", isOpenBeauty)
            }

        var brightenIntensity: Float
            get() {
                val default = 0.5f
                // Returns 0.5 only when the key has never been written; a stored value, including
                // 0.0, is returned unchanged with no range check.
                return PreferenceStore.getFloat("key_f_brighten_intensity", default)
            }
            set(brightenIntensity) {
                // Stores the float as given; no clamping happens here, so any range limit must be
                // enforced by the caller.
                PreferenceStore.putFloat("key_f_brighten_intensity", brightenIntensity)
            }

        var smoothIntensity: Float
            get() {
                val default = 0.5f
                // Same pattern as brightenIntensity: default 0.5 when the key is absent, stored
                // value otherwise.
                return PreferenceStore.getFloat("key_f_smooth_intensity", default)
            }
            set(smoothIntensity) {
                PreferenceStore.putFloat("key_f_smooth_intensity", smoothIntensity)
            }

        //本地音频资源ID
        var enterVoiceResource: Int
            get() = PreferenceStore.getInt("key_enter_voice_resource", R.raw.v)
            set(resId) {
                // The resource ID, the text (enterVoice) and the position (enterVoicePosition)
                // live under three separate keys, and nothing here keeps them in step, so a caller
                // changing one must write the others as well.
                PreferenceStore.putInt("key_enter_voice_resource", resId)
            }

        //音频内容
        var enterVoice: String
            get() = PreferenceStore.getString("key_enter_voice", App.instance().getString(R.string.fw))
            set(voiceContent) {
                // Default text comes from a string resource resolved on each read, so it follows
                // the current locale until a value is written, after which the written text is
                // returned as is.
                PreferenceStore.putString("key_enter_voice", voiceContent)
            }

        var enterVoicePosition: Int
            get() = PreferenceStore.getInt("key_enter_voice_position", 14)
            set(voiceId) {
                // Defaults to 14 when unset, unlike the access, out and non-living positions,
                // which default to 0.
                PreferenceStore.putInt("key_enter_voice_position", voiceId)
            }

        /**
         * 音频播报资源
         */
        var accessVoiceResource: Int
            get() = PreferenceStore.getInt("key_access_voice_resource", R.raw.b)  //本地音频资源ID
            set(resId) {
                // Shares its default resource and default text resource with outVoiceResource and
                // outVoice, but under different keys, so the two can be changed independently.
                PreferenceStore.putInt("key_access_voice_resource", resId)
            }

        // 音频播报内容
        var accessVoice: String
            get() = PreferenceStore.getString("key_access_voice", App.instance().getString(R.string.iz))
            set(voiceContent) {
                PreferenceStore.putString("key_access_voice", voiceContent)
            }

        var accessVoicePosition: Int
            get() = PreferenceStore.getInt("key_access_voice_position", 0)
            set(voiceId) {
                // Default 0 when unset; the value is stored without any bounds check against the
                // list it indexes.
                PreferenceStore.putInt("key_access_voice_position", voiceId)
            }

        /**
         * 音频播报资源
         */
        var outVoiceResource: Int
            get() = PreferenceStore.getInt("key_out_voice_resource", R.raw.b)  //本地音频资源ID
            set(resId) {
                // Same default resource as accessVoiceResource; writing here leaves the access
                // voice untouched.
                PreferenceStore.putInt("key_out_voice_resource", resId)
            }

        // 音频播报内容
        var outVoice: String
            get() = PreferenceStore.getString("key_out_voice", App.instance().getString(R.string.iz))
            set(voiceContent) {
                PreferenceStore.putString("key_out_voice", voiceContent)
            }

        var outVoicePosition: Int
            get() = PreferenceStore.getInt("key_out_voice_position", 0)
            set(voiceId) {
                // Independent of accessVoicePosition even though both default to 0.
                PreferenceStore.putInt("key_out_voice_position", voiceId)
            }
        /**
         * 音频播报资源
         */
        var nonLivingVoiceResource: Int
            get() = PreferenceStore.getInt("key_non_living_voice_resource", R.raw.a1)  //本地音频资源ID
            set(resId) {
                // Default resource differs from the access and out voices; stored under its own
                // key.
                PreferenceStore.putInt("key_non_living_voice_resource", resId)
            }

        // 音频播报内容
        var nonLivingVoice: String
            get() = PreferenceStore.getString("key_non_living_voice", App.instance().getString(R.string.fk))
            set(voiceContent) {
                PreferenceStore.putString("key_non_living_voice", voiceContent)
            }

        var nonLivingVoicePosition: Int
            get() = PreferenceStore.getInt("key_non_living_position", 0)
            set(voiceId) {
                // The key omits the "_voice" part used by its siblings; it must stay exactly as
                // written to keep reading previously stored positions.
                PreferenceStore.putInt("key_non_living_position", voiceId)
            }

        //陌生人音频ID
        var strangerVoiceResource: Int
            get() = PreferenceStore.getInt("key_stranger_voice_resource", R.raw.c)
            set(resId) {
                // Resource, text and position for the stranger announcement are separate keys, as
                // with the other announcements.
                PreferenceStore.putInt("key_stranger_voice_resource", resId)
            }

        // 音频播报内容
        var strangerVoice: String
            get() = PreferenceStore.getString("key_stranger_voice", App.instance().getString(R.string.jr))
            set(voiceContent) {
                PreferenceStore.putString("key_stranger_voice", voiceContent)
            }

        /**
         * Default 2 when unset.
         */
        var strangerVoicePosition: Int
            get() = PreferenceStore.getInt("key_stranger_voice_position", 2)
            set(voiceId) {
                PreferenceStore.putInt("key_stranger_voice_position", voiceId)
            }

        /**
         * A separate setting from strangerVoicePosition, stored under an upper-case key; both
         * default to 2, but writing one does not change the other.
         */
        var normalStrangerVoicePosition: Int
            get() = PreferenceStore.getInt("KEY_NORMAL_STRANGER_VOICE_POSITION", 2)
            set(resId) {
                PreferenceStore.putInt("KEY_NORMAL_STRANGER_VOICE_POSITION", resId)
            }

        // 开门时是否韦根输出
        var isOpenDoorCardExport:Boolean
            get() = PreferenceStore.getBoolean("key_is_open_door_weigand_export", true)
            set(isOpenDoorCardExport) {
                // Default true, so the output is enabled until a false value is written; the key
                // spelling must be kept to keep reading stored values.
                PreferenceStore.putBoolean("key_is_open_door_weigand_export", isOpenDoorCardExport)
            }

        /**
         * Default 1 when unset; stored as given with no bounds check.
         */
        var openDoorDelay: Int
            get() = PreferenceStore.getInt("key_open_door_delay", 1)
            set(delay) {
                PreferenceStore.putInt("key_open_door_delay", delay)
            }

        //身份识别之间的时间间隔，最小为 2
        var identificationInterval: Int
            get() {
                // Reads the stored value, default 5, and never returns less than 2. Example:
                // stored 5 returns 5, stored 1 or 0 or -3 returns 2.
                val interval = PreferenceStore.getInt("key_identification_interval", 5)
                return if (interval >= 2) {
                    interval
                } else {
                    2
                }
            }
            set(timeOut) {
                // The setter does not clamp, so a value below 2 can be stored; only reads through
                // the getter are raised to 2.
                PreferenceStore.putInt("key_identification_interval", timeOut)
            }

        // 重启间隔
        var rebootInterval: Int
            get() = PreferenceStore.getInt("key_reboot_interval", 10)
            set(timeOut) {
                // Default 10 when unset.
                PreferenceStore.putInt("key_reboot_interval", timeOut)
            }

        // 陌生人通行时间间隔
        var strangerIdentificationCount: Int
            get() = PreferenceStore.getInt("key_stranger_identification_count", 0)
            set(identificationCount) {
                // Default 0 when unset.
                PreferenceStore.putInt("key_stranger_identification_count", identificationCount)
            }

        /**
         * Read-only here: the getter returns 0 until something else writes this key, since no
         * setter exists on this property.
         */
        val closeSpeedPriorityCount: Int
            get() = PreferenceStore.getInt("key_close_speed_priority_count", 0)


        /**
         * 是否为一键通行
         */
        var speedPriorityState: Int
            get() {
                // Returns -1 when the key has never been written, so callers can tell "never set"
                // apart from any state written as 0 or above.
                return PreferenceStore.getInt("key_speed_priority_state", -1)
            }
            set(state) {
                PreferenceStore.putInt("key_speed_priority_state", state)
            }

        /**
         * Default 0; the parameter name differs from the property but the value is written under
         * key_fill_light_mode unchanged.
         */
        var fillLightMode: Int
            get() = PreferenceStore.getInt("key_fill_light_mode", 0)
            set(flashMode) {
                PreferenceStore.putInt("key_fill_light_mode", flashMode)
            }
        /**
         * Default 0 when unset.
         */
        var maskDetection: Int
            get() = PreferenceStore.getInt("key_mask_detection", 0)
            set(key) {
                PreferenceStore.putInt("key_mask_detection", key)
            }

        //人脸识别的识别比对阀值
        var confidenceLevel: Float
            get() = PreferenceStore.getFloat("key_confidence", if (AlgorithmSettings.isWffrFlavor()) -3.0f else -2.0f)
            set(level) {
                // When unset, confidenceLevel returns -3.0 if AlgorithmSettings.isWffrFlavor() is
                // true, otherwise -2.0. The written level is returned unchanged by confidenceLevel
                // and is interpreted by realConfidenceLevel below.
                PreferenceStore.putFloat("key_confidence", level)
            }

        // -3 表示使用普通等级
        val realConfidenceLevel: Float
            get() {
                // Exact float comparison against the sentinel; -3.0f from the default or from the
                // setter matches. Example: unset on a wffr build yields -3.0, which becomes
                // LEVEL_NORMAL, while unset elsewhere yields -2.0, which is returned as is. The
                // getter reads confidenceLevel twice, each a separate store read.
                if (confidenceLevel == -3.0f) {
                    return DeviceConfig.accessor.LEVEL_NORMAL
                }
                return confidenceLevel
            }


        /**
         * 人脸检测最小距离
         */
        var minFaceDistance: Float
            get() = PreferenceStore.getFloat("key_min_face_distance", 3.0f)
            set(distance) {
                // Default 3.0 when unset; stored without a range check.
                PreferenceStore.putFloat("key_min_face_distance", distance)
            }

        //身份验证超时时间
        var verificationTimeout: Int
            get() = PreferenceStore.getInt("key_verification_timeout", 3000)
            set(resId) {
                // Default 3000 when unset; the parameter is named resId but holds the timeout
                // value that is stored.
                PreferenceStore.putInt("key_verification_timeout", resId)
            }

        //人脸最小尺寸
        var minFace: Int
            get() = PreferenceStore.getInt("key_min_face", 10)
            set(resId) {
                // Default 10 when unset.
                PreferenceStore.putInt("key_min_face", resId)
            }

        // 是否开启活体检测
        var isOpenLiveDetection: Boolean
            get() = PreferenceStore.getBoolean("key_is_open_live_detection", false)
            set(isOpenLiveDetection) {
                // Default false, so live detection is off until enabled.
                PreferenceStore.putBoolean("key_is_open_live_detection", isOpenLiveDetection)
            }

        var qrCodeIdentificationCount: Int
            get() = PreferenceStore.getInt("key_qr_code_identification_count", 0)
            set(identificationCount) {
                // Default 0 when unset.
                PreferenceStore.putInt("key_qr_code_identification_count", identificationCount)
            }

        var expiredPersonnelClean: Int
            get() = PreferenceStore.getInt("key_expired_personnel_clean", 0)
            set(service_clean) {
                // Default 0 when unset.
                PreferenceStore.putInt("key_expired_personnel_clean", service_clean)
            }

        var identificationMode: Int
            get() {
                // Only the default depends on the flavor: "arcsoft" gives 1 and any other flavor
                // gives 3. Once a value is stored, it wins regardless of flavor.
                val devVerificationMode =
                        when (App.instance().flavor) {
                            "arcsoft" -> {
                                1
                            }
                            else -> {
                                3
                            }
                        }
                // This uses key_verification_mode, which is different from
                // key_dev_verification_mode used by verificationMode, so the two properties are
                // independent settings.
                return PreferenceStore.getInt("key_verification_mode", devVerificationMode)
            }
            set(identificationMode) {
                PreferenceStore.putInt("key_verification_mode", identificationMode)
            }

        // QR校验开关
        var isIdentifyQR: Boolean
            get() = PreferenceStore.getBoolean("key_identify_qr", false)
            set(identifyQR) {
                // Default false, so QR checks are off until enabled.
                PreferenceStore.putBoolean("key_identify_qr", identifyQR)
            }

        var dataServerMode: Int
            get() = PreferenceStore.getInt("key_data_server_mode", 1)
            set(isLocalMode) {
                // Default 1 when unset; the parameter is named isLocalMode but is an Int stored as
                // given.
                PreferenceStore.putInt("key_data_server_mode", isLocalMode)
            }

        var isIdentifyStranger: Boolean
            get() = PreferenceStore.getBoolean("key_identify_stranger", true)
            set(identifyStranger) {
                // Default true, unlike most Boolean switches here, which default to false.
                PreferenceStore.putBoolean("key_identify_stranger", identifyStranger)
            }
        var isLEDConstantlyBright: Boolean
            get() = PreferenceStore.getBoolean("key_led_constantly_bright", false)
            set(isConstantlyBright) {
                // Default false when unset.
                PreferenceStore.putBoolean("key_led_constantly_bright", isConstantlyBright)
            }
        // LED灯时间 结束时间
        var ledEndTime: String
            get() = PreferenceStore.getString("key_led_end_time", "07:00")
            set(ledEndTime) {
                // Times are kept as text; the setter writes whatever string it receives, with no
                // format check.
                PreferenceStore.putString("key_led_end_time", ledEndTime)
            }
        // LED灯时间 开始时间
        var ledStartTime: String
            get() = PreferenceStore.getString("key_led_start_time", "17:30")
            set(ledStartTime) {
                // With the defaults, the start time is later in the day than the end time, so the
                // default window spans midnight, and any code comparing the two must allow for
                // that.
                PreferenceStore.putString("key_led_start_time", ledStartTime)
            }

        // 设备重启时间
        var restartTime: String
            get() = PreferenceStore.getString("key_restart_time", "03:00")
            set(restartTime) {
                // Stored as text with default "03:00"; not parsed or validated here.
                PreferenceStore.putString("key_restart_time", restartTime)
            }

        // 自动清理数据时间
        var autoClearUpDataTime: String
            get() = PreferenceStore.getString("AUTO_CLEAR_UP_DATA_TIME", "02:00")
            set(clearUpTime) {
                // Uses an upper-case key with no "key_" prefix; stored as text with default
                // "02:00".
                PreferenceStore.putString("AUTO_CLEAR_UP_DATA_TIME", clearUpTime)
            }
        // LED灯开关
        var isOpenLED: Boolean
            get() = PreferenceStore.getBoolean("key_OPEN_led", true)
            set(isOpenLED) {
                // The key mixes cases and must be kept exactly as written; defaults to true.
                PreferenceStore.putBoolean("key_OPEN_led", isOpenLED)
            }
        // 是否打开体温检测语音播报开关
        var isPlayBodyTemperature: Boolean
            get() {
                return PreferenceStore.getBoolean("key_play_body_temperature", false)
            }
            set(isOpenLED) {
                // The parameter is named isOpenLED, but the value is written to the
                // body-temperature announcement key, not to any LED key.
                PreferenceStore.putBoolean("key_play_body_temperature", isOpenLED)
            }

        //是否显示全屏广告
        var isShowFullScreenAD: Boolean
            get() {
                return PreferenceStore.getBoolean("key_show_full_screen_ad", false)
            }
            set(show) {
                // Default false when unset.
                PreferenceStore.putBoolean("key_show_full_screen_ad", show)
            }

        val lastUpdateTime: Long
            get() {
                // Returns -1 when no update time has been recorded.
                return PreferenceStore.getLong("KEY_LAST_UPDATE_TIME", -1)
            }

        /**
         * The only way to change lastUpdateTime, because that property is a val with no setter.
         */
        fun putLastUpdateTime(value: Long) {
            PreferenceStore.putLong("KEY_LAST_UPDATE_TIME", value)
        }

        var isFacePassAuthorize: Boolean
            get() = PreferenceStore.getBoolean("key_is_face_pass_authorize", false)
            set(isAuthorize) {
                // Default false when unset.
                PreferenceStore.putBoolean("key_is_face_pass_authorize", isAuthorize)
            }

        var deviceIPType: Int
            get() = PreferenceStore.getInt("key_ip_type", 0)
            set(ipType) {
                // Default 0 when unset.
                PreferenceStore.putInt("key_ip_type", ipType)
            }

        var dgAddress: String?
            get() = PreferenceStore.getString("key_dg_address", "192.168.1.1")
            set(dgAddress) {
                // Declared nullable, so callers may assign null; the getter passes a non-null
                // default to getString.
                PreferenceStore.putString("key_dg_address", dgAddress)
            }

        var smAddress: String?
            get() = PreferenceStore.getString("key_sm_address", "255.255.255.0")
            set(smAddress) {
                // Nullable like dgAddress; reads fall back to the default given in the getter.
                PreferenceStore.putString("key_sm_address", smAddress)
            }

        var ipAddress: String?
            get() = PreferenceStore.getString("key_ip_address", "192.168.1.231")
            set(ipAddress) {
                // Nullable like dgAddress and smAddress.
                PreferenceStore.putString("key_ip_address", ipAddress)
            }

        var macAddress: String
            get() = PreferenceStore.getString("key_mac_address", "")
            set(macAddress) {
                // An empty string is the default, so callers cannot tell "never set" from "set to
                // empty".
                PreferenceStore.putString("key_mac_address", macAddress)
            }

        var qrAddress: String
            get() = PreferenceStore.getString("key_qr_address", "")
            set(qrAddress) {
                // Empty string when unset.
                PreferenceStore.putString("key_qr_address", qrAddress)
            }

        var qrPlatformId: String
            get() = PreferenceStore.getString("key_qr_platform_id", "1")
            set(qrPlatformId) {
                // Stored as text with default "1", not as an Int.
                PreferenceStore.putString("key_qr_platform_id", qrPlatformId)
            }

        var isPlayName: Boolean
            get() = PreferenceStore.getBoolean("key_is_play_name", false)
            set(isPlayName) {
                // Default false when unset.
                PreferenceStore.putBoolean("key_is_play_name", isPlayName)
            }

        var isContinued: Boolean
            get() = PreferenceStore.getBoolean("key_is_continued", false)
            set(isContinued) {
                // Default false when unset.
                PreferenceStore.putBoolean("key_is_continued", isContinued)
            }

        // WebSocket端口号
        var webSocketPort: String
            get() = PreferenceStore.getString("key_web_socket_port", "12390")
            set(webSocketPort) {
                // The port is stored as text, so callers must convert it to a number; the setter
                // does not reject non-numeric text.
                PreferenceStore.putString("key_web_socket_port", webSocketPort)
            }

        var webSocketSubpath: String
            get() = PreferenceStore.getString("key_web_socket_subpath", "")
            set(webSocketSubpath) {
                // Empty by default.
                PreferenceStore.putString("key_web_socket_subpath", webSocketSubpath)
            }

        var wsConnectType: Int
            get() = PreferenceStore.getInt("key_ws_connect_type", 1)
            set(connectType) {
                // Default 1 when unset.
                PreferenceStore.putInt("key_ws_connect_type", connectType)
            }

        var liveUrl: String
            get() = PreferenceStore.getString("KEY_LIVE_URL", "")
            set(liveUrl) {
                // Upper-case key; empty string when unset.
                PreferenceStore.putString("KEY_LIVE_URL", liveUrl)
            }

        var userType: Int
            get() = PreferenceStore.getInt("key_user_type", -1)
            set(userType) {
                // Returns -1 when never written.
                PreferenceStore.putInt("key_user_type", userType)
            }

        var isActiveYskSdk: Boolean
            get() = PreferenceStore.getBoolean("key_is_active_ysk_sdk", false)
            set(isActiveYskSdk) {
                // Default false when unset.
                PreferenceStore.putBoolean("key_is_active_ysk_sdk", isActiveYskSdk)
            }

        var isOpenDisable: Boolean
            get() = PreferenceStore.getBoolean("key_is_open_disable", false)
            set(isOpenDisable) {
                // Default false; the time window for this switch is kept in startDisableTime and
                // endDisableTime.
                PreferenceStore.putBoolean("key_is_open_disable", isOpenDisable)
            }

        /**
         * 是否 第一次打开新版
         */
        var isFirstOpenNewVersion: Boolean
            get() = PreferenceStore.getBoolean("key_is_first_open_new_version", true)
            set(isFirstOpen) {
                // Default true, so the first read on a fresh install reports true until a caller
                // writes false.
                PreferenceStore.putBoolean("key_is_first_open_new_version", isFirstOpen)
            }

        var lastUploadDevInfoDay: Int
            get() = PreferenceStore.getInt("key_last_upload_dev_info_day", -1)
            set(lastUploadDevInfoDay) {
                // Returns -1 until a day is first written, so any stored day value differs from
                // the initial state.
                PreferenceStore.putInt("key_last_upload_dev_info_day", lastUploadDevInfoDay)
            }

        var password: String
            get() = PreferenceStore.getString("key_password", "123456")
            set(password) {
                // Stored and returned as plain text under key_password.
                PreferenceStore.putString("key_password", password)
            }

        /**
         * 是否 能否通过低体温
         */
        var isLowBTCanPass: Boolean
            get() = PreferenceStore.getInt("key_low_body_temperature_can_pass", 1) == 1
            set(isLowBTCanPass) {
                // Kept as an Int, not a Boolean: true is written as 1 and false as 0, and the
                // getter treats only 1 as true. Example: unset returns the default 1, which reads
                // as true, while a stored 2 reads as false.
                PreferenceStore.putInt("key_low_body_temperature_can_pass", if (isLowBTCanPass) 1 else 0)
            }

        /**
         * 是否 支持复制 wffr 文件
         */
        var isCopyWffrAssetFile: Boolean
            get() = PreferenceStore.getBoolean("key_is_copy_wffr_asset_file", true)
            set(isCopyWffrAssetFile) {
                // Default true when unset.
                PreferenceStore.putBoolean("key_is_copy_wffr_asset_file", isCopyWffrAssetFile)
            }

        var customSerialNumber: String
            get() = PreferenceStore.getString("key_custom_serial_number", "")
            set(serialNumber) {
                // Empty string when unset.
                PreferenceStore.putString("key_custom_serial_number", serialNumber)
            }

        /**
         * Read-only here, with default -1 when unset; the key is plural ("projects") and must be
         * kept as written.
         */
        val customProject: Int
            get() = PreferenceStore.getInt("key_custom_projects", -1)

        var verificationStyle: Int
            get() = PreferenceStore.getInt("key_verification_style", 3)
            set(verificationStyle) {
                // Default 3 when unset.
                PreferenceStore.putInt("key_verification_style", verificationStyle)
            }

        var verificationMode: Int
            get() = PreferenceStore.getInt("key_dev_verification_mode", 4)
            set(verificationMode) {
                // Default 4; this is independent of identificationMode, which uses a different
                // key.
                PreferenceStore.putInt("key_dev_verification_mode", verificationMode)
            }

        var customLogoType: Int
            get() = PreferenceStore.getInt("custom_logo_type", 0)
            set(isAuthorize) {
                // The parameter is named isAuthorize but is an Int stored as the logo type.
                PreferenceStore.putInt("custom_logo_type", isAuthorize)
            }

        var advertising: String
            get() = PreferenceStore.getString("advertising", "")
            set(advertising) {
                // Empty string when unset.
                PreferenceStore.putString("advertising", advertising)
            }

        var btDetectionDistance: String
            get() = PreferenceStore.getString("bt_detection_distance", "")
            set(btDetectionDistance) {
                // Kept as text, not as a number; empty string when unset.
                PreferenceStore.putString("bt_detection_distance", btDetectionDistance)
            }

        // 读卡类型
        var readCardType: Int
            get() = PreferenceStore.getInt("key_read_card_type", 0)
            set(timeOut) {
                // Default 0; the parameter is named timeOut but holds the card type.
                PreferenceStore.putInt("key_read_card_type", timeOut)
            }

        // 写卡类型
        var writeCardType: Int
            get() = PreferenceStore.getInt("key_write_card_type", 0)
            set(cardType) {
                // Default 0 when unset.
                PreferenceStore.putInt("key_write_card_type", cardType)
            }
        var deviceCMType: Int
            get() = PreferenceStore.getInt("key_device_cm_type", 0)
            set(type) {
                // Stored separately from deviceType under its own key; default 0.
                PreferenceStore.putInt("key_device_cm_type", type)
            }

        var endDisableTime: String
            get() = PreferenceStore.getString("key_end_disable_time", "06:00")
            set(isPlayName) {
                // The parameter is named isPlayName but is the end time string written under
                // key_end_disable_time.
                PreferenceStore.putString("key_end_disable_time", isPlayName)
            }

        var startDisableTime: String
            get() = PreferenceStore.getString("key_start_disable_time", "22:00")
            set(isPlayName) {
                // The defaults run from 22:00 to 06:00, a window crossing midnight; the strings
                // are stored without validation.
                PreferenceStore.putString("key_start_disable_time", isPlayName)
            }

        var deviceType: Int
            get() = PreferenceStore.getInt("key_device_type", 0)
            set(deviceCM) {
                // Default 0; independent of deviceCMType.
                PreferenceStore.putInt("key_device_type", deviceCM)
            }

        var roomTemperatureCorrectionValue: Float
            get() = PreferenceStore.getFloat("key_room_temperature_correction_value", 0.0f)
            set(deviceCM) {
                // Default 0.0, so no correction is applied until a value is written.
                PreferenceStore.putFloat("key_room_temperature_correction_value", deviceCM)
            }

        var bodyTemperatureCorrectionValue: Float
            get() = PreferenceStore.getFloat("KEY_BODY_TEMPERATURE_CORRECTION_VALUE", 0.0f)
            set(deviceCM) {
                // Upper-case key; default 0.0.
                PreferenceStore.putFloat("KEY_BODY_TEMPERATURE_CORRECTION_VALUE", deviceCM)
            }

        // 体温检测模式
        var bodyTemperatureDetectMode: Int
            get() = PreferenceStore.getInt("key_body_temperature_detect_mode", 2)
            set(deviceCM) {
                // Default 2 when unset.
                PreferenceStore.putInt("key_body_temperature_detect_mode", deviceCM)
            }

        // 体温正常范围
        var bodyTemperatureRange: String
            get() = PreferenceStore.getString("key_body_temperature_range", "35.5-37.5")
            set(range) {
                // The range is one string holding both bounds, with default "35.5-37.5"; callers
                // split and parse it, and the setter accepts any text.
                PreferenceStore.putString("key_body_temperature_range", range)
            }

        var bodyTemperatureReflectivity: Int
            get() = PreferenceStore.getInt("key_body_temperature_reflectivity", 86)
            set(reflectivity) {
                // Default 86 when unset.
                PreferenceStore.putInt("key_body_temperature_reflectivity", reflectivity)
            }

        /**
         * 体温单位
         */
        var temperatureUnit: Int
            get() = PreferenceStore.getInt("key_temperature_unit", 0)
            set(unit) {
                // Default 0 when unset.
                PreferenceStore.putInt("key_temperature_unit", unit)
            }

        var btCalibrationMode: Int
            get() = PreferenceStore.getInt("key_bt_calibration_mode", 1)
            set(autoClear) {
                // Default 1; the parameter is named autoClear but holds the calibration mode.
                PreferenceStore.putInt("key_bt_calibration_mode", autoClear)
            }

        // 是否支持更新静默升级
        var isAutoUpdate: Boolean
            get() = PreferenceStore.getBoolean("key_is_auto_update", false)
            set(isAuto) {
                // Default false, so silent updates are off until enabled.
                PreferenceStore.putBoolean("key_is_auto_update", isAuto)
            }

        var lastVersionCode: Long
            get() = PreferenceStore.getLong("key_last_version_code", -1)
            set(version) {
                // Returns -1 when no version code has been stored.
                PreferenceStore.putLong("key_last_version_code", version)
            }


        var lastUploadDevIP: String
            get() = PreferenceStore.getString("key_last_upload_dev_ip", "")
            set(ip) {
                // Empty string when unset.
                PreferenceStore.putString("key_last_upload_dev_ip", ip)
            }


        // 企业名称
        var companyName: String?
            get() = PreferenceStore.getString("company_name", App.instance().getString(R.string.f3))
            set(companyName) {
                // Nullable; the default text comes from a string resource read through
                // App.instance() each time the key is absent.
                PreferenceStore.putString("company_name", companyName)
            }

        /**
         * 当前用户使用的ID卡读卡模式
         */
        var idCardModel: Int
            get() = PreferenceStore.getInt("key_id_card_mode", 0)
            set(mode) {
                // Default 0 when unset.
                PreferenceStore.putInt("key_id_card_mode", mode)
            }

        /**
         * 当前用户使用的ID卡识别模式
         */
        var idCardIdentificationMode: Int
            get() {
                // Default 2 when unset.
                return PreferenceStore.getInt("key_id_card_identification_mode", 2)
            }
            set(mode) {
                PreferenceStore.putInt("key_id_card_identification_mode", mode)
            }

        /**
         * 是否开启通用语音
         */
        var isOpenUniversalVoice: Boolean
            get() {
                var isOpen: Boolean = false
                // Returns false when the key is absent.
                return PreferenceStore.getBoolean("key_is_open_universal_voice", isOpen)
            }
            set(isOpenUniversalVoice) {
                return PreferenceStore.putBoolean("key_is_open_universal_voice", isOpenUniversalVoice)
            }

        /**
         * 卡号位数类型
         */
        var cardNumberDataType : Int
            get() = PreferenceStore.getInt("key_wiegand_data_type", 1)
            set(value) {
                // Stored under key_wiegand_data_type, not a key named after the property; default
                // 1.
                return PreferenceStore.putInt("key_wiegand_data_type", value)
            }

        /**
         * 注册预览是否显示大图
         */
        var isEnrollPreviewBigPicture: Boolean
            get() = PreferenceStore.getBoolean("key_enroll_preview_big_picture", true)
            set(isBigPicture) {
                // Default true when unset.
                PreferenceStore.putBoolean("key_enroll_preview_big_picture", isBigPicture)
            }

        /**
         * 同步服务器地址
         */
        var serverSynAddress: String
            get() = PreferenceStore.getString("key_syn_server", "server.example")
            set(synServerAddress) {
                // Unlike serverUpdateAddress, this getter returns a stored empty string as is,
                // without falling back to the default.
                PreferenceStore.putString("key_syn_server", synServerAddress)
            }

        /**
         * 升级地址，为空时使用默认地址
         */
        var serverUpdateAddress: String
            get() {
                val serverAddress = PreferenceStore.getString("key_update_server", "server.example")
                // The same default host is used both when the key is absent and when an empty
                // string was stored. Example: a stored "" returns the default host, and any
                // non-empty stored text is returned unchanged.
                return if (serverAddress.isNotEmpty()) serverAddress else "server.example"
            }
            set(synServerAddress) {
                // An empty string can still be written here; it is only replaced by the default on
                // read.
                PreferenceStore.putString("key_update_server", synServerAddress)
            }

        /**
         * 升级服务器模式
         */
        var updateServerMode: Int
            get() = PreferenceStore.getInt("key_update_server_mode", 1)
            set(isLocalMode) {
                // Default 1 when unset; the parameter is named isLocalMode but is an Int.
                PreferenceStore.putInt("key_update_server_mode", isLocalMode)
            }

        // 体温串口类型
        var bodyTemperatureSerialPortType: Int
            get() = PreferenceStore.getInt("key_body_temperature_serial_port_type", 0)
            set(serialPortType) {
                // Default 0 when unset.
                PreferenceStore.putInt("key_body_temperature_serial_port_type", serialPortType)
            }

        // 体温串口
        var bodyTemperatureSerialPort: String
            get() = PreferenceStore.getString("key_body_temperature_serial_port", "0")
            set(serialPort) {
                // The port is stored as text with default "0"; callers interpret it.
                PreferenceStore.putString("key_body_temperature_serial_port", serialPort)
            }

    }
}

/**
 * 同一设置对象的其他名称：AppConfig.xxx、Setting.xxx、Settings.xxx 都读写上面的属性
 */
internal typealias AppConfig = SettingsHolder

/**
 * A typealias adds no type or object, so Setting.x resolves to the same companion member and the
 * same stored key as SettingsHolder.x.
 */
internal typealias Setting = SettingsHolder

/**
 * Same as Setting: an alias of SettingsHolder, reading and writing the same keys.
 */
internal typealias Settings = SettingsHolder
