/*
 * Holds the runtime recognition settings in one mutable data class and merges a SettingConfig into
 * them. updateBySettingConfig copies each non-null field across, so a null field leaves the
 * current value as it is. Some values are read from SettingsHolder instead of from the config.
 * Changes that touch audio or hardware also call VoicePlayer to unload and load clips in numbered
 * slots, LivenessController to switch liveness, and DeviceUtils to set the sleep window. The
 * derived flags are recomputed from identificationMode, readCardType and verificationMode on every
 * read.
 */
package com.dratalin.repo.bean

import com.dratalin.DeviceUtils
import com.dratalin.VoicePlayer
import com.dratalin.LivenessController
import com.dratalin.R
import com.dratalin.SettingsHolder

// =========================
// 识别配置的数据类
// =========================
data class IdentificationConfig(
    var isOpenUniversalVoice: Boolean,
    var isPlayName: Boolean,
    var identificationMode: Int,
    var verificationMode: Int,  //识别方式
    var isIdentifyStranger: Boolean,
    var identifyLevel: Float,
    var identifyInterval: Int,
    var openDoorDelay: Int,
    var isContinued: Boolean,
    var isIdentifyQR: Boolean,
    var qrCodeAddress: String?,
    var qrCodePlatformId: String?,
    var strangerVoice: String?,
    var identifySuccessVoice: String?,
    var readCardType: Int,
    var isOpenDoorWiegandExport: Boolean = false,
    var cardNumberDataType: Int,
    var isOpenLiveDetection: Boolean,
    var isDisableDevice: Boolean = false, // 是否休眠设备
    var writeCardType: Int,
    var isShowFullScreenAD: Boolean,
    var fillLightMode: Int,
    var idCardIdentificationMode: Int,
    var idCardMode: Int,
    var nonLivingVoice: String?,
    var isOpenMaskDetection: Boolean,
    var minFace: Int,
    var homeLogoType: Int
) {
    /**
     * 是否开启红外识别
     */
    val isIRIdentification: Boolean
        get() = identificationMode == 2

    /**
     * 是否开启读卡
     */
    val isReadCard: Boolean
        get() = readCardType != 0

    // 验证方式为 2 或 3 时为刷卡模式
    val isSwipeCardMode: Boolean
        get() = verificationMode == 2 ||
                verificationMode == 3

    /**
     * 根据设置的配置，更新运行时的核心配置
     */
    fun updateBySettingConfig(config: SettingConfig?) {
        // A null config leaves every setting unchanged.
        if (config == null) return

        config.isPlayName?.let { isPlayName = it }
        config.identifyStranger?.let { isIdentifyStranger = it }

        // 识别间隔
        config.identifyInterval?.let {
            // Seconds become milliseconds, so a config value of 3 is stored as 3000; openDoorDelay
            // below is scaled the same way.
            identifyInterval = it * 1000   // 秒转换为毫秒
        }

        // 开门延时
        config.openDoorDelay?.let {
            openDoorDelay = it * 1000
        }

        // 陌生人声音
        config.strangerVoiceRes?.let { newRes ->
            val cur = SettingsHolder.strangerVoice
            // The clip is reloaded only when the SettingsHolder value differs from the stored one;
            // newRes only chooses which resource goes into the slot.
            if (cur != strangerVoice) {
                strangerVoice = cur
                val player = VoicePlayer.getInstance()
                // Slot 103 is cleared first, so a newRes of 0 leaves the slot empty rather than
                // keeping the old clip.
                player.unloadVoice(103)
                if (newRes != 0) {
                    player.loadVoice(newRes, 103)
                }
            }
        }

        // 非活体声音
        config.nonLivingVoiceRes?.let { newRes ->
            if (SettingsHolder.isOpenLiveDetection) {
                // This follows the same pattern for slot 106, gated on SettingsHolder's liveness
                // flag rather than on this object's isOpenLiveDetection, which may still change
                // further down.
                val cur = SettingsHolder.nonLivingVoice
                if (cur != nonLivingVoice) {
                    nonLivingVoice = cur
                    val player = VoicePlayer.getInstance()
                    player.unloadVoice(106)
                    if (newRes != 0) {
                        player.loadVoice(newRes, 106)
                    }
                }
            }
        }

        // 是否连续识别
        config.mIsContinued?.let { isContinued = it }

        // 韦根开门
        config.isOpenDoorCardExport?.let {
            isOpenDoorWiegandExport = it
        }

        // 卡号数据类型
        config.cardNumberDataType?.let {
            cardNumberDataType = it
        }

        // 是否开启活体检测
        config.isOpenLiveDetection?.let { newLive ->
            if (isOpenLiveDetection != newLive) {
                // Only a real change of the liveness flag reaches the controller and slot 106, so
                // sending the same value again does nothing.
                isOpenLiveDetection = newLive
                LivenessController().livenessEnabled(isOpenLiveDetection)
                if (isOpenLiveDetection) {
                    // When nonLivingVoiceRes was given, slot 106 is unloaded before that resource
                    // is loaded, so a clip the earlier block loaded is not bound twice.
                    val nonLivingRes = config.nonLivingVoiceRes
                    if (nonLivingRes == null) {
                        // With no explicit resource in the config, the default resource from
                        // SettingsHolder fills slot 106.
                        VoicePlayer.getInstance().loadVoice(
                            SettingsHolder.nonLivingVoiceResource, 106
                        )
                    } else {
                        VoicePlayer.getInstance().unloadVoice(106)
                        if (nonLivingRes != 0) {
                            VoicePlayer.getInstance().loadVoice(nonLivingRes, 106)
                        }
                    }
                } else {
                    // Turning liveness off frees slot 106.
                    VoicePlayer.getInstance().unloadVoice(106)
                }
            }
        }

        // 设备休眠
        config.isDisableDevice?.let { isDisable ->
            if (isDisable) {
                // Enabling sleep passes the config's start and end times, while disabling takes no
                // window.
                DeviceUtils.updateDisableState(
                    true,
                    config.startDisableTime,
                    config.endDisableTime
                )
            } else {
                DeviceUtils.updateDisableState(false)
            }
        }

        // 补光灯模式
        config.fillLightMode?.let {
            // The config value only triggers the update, and the mode itself is taken from
            // SettingsHolder.
            fillLightMode = SettingsHolder.fillLightMode
        }

        // 身份证识别方式
        config.idCardIdentificationMode?.let {
            idCardIdentificationMode = it
        }

        // 口罩识别
        config.isOpenMaskDetection?.let { isOpen ->
            isOpenMaskDetection = isOpen
            // Slot 117 is loaded or unloaded on every non-null value, even when the value is
            // unchanged, unlike the liveness branch.
            if (isOpenMaskDetection) {
                VoicePlayer.getInstance().loadVoice(R.raw.bj, 117)
            } else {
                VoicePlayer.getInstance().unloadVoice(117)
            }
        }

        // 最小人脸
        config.minFace?.let { minFace = it }
    }
}
