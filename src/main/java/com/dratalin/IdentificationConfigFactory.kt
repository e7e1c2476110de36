/*
 * Maps the current SettingsHolder values onto a new IdentificationConfig each time it is invoked.
 */
package com.dratalin

import com.dratalin.repo.bean.IdentificationConfig

/**
 * Builds the recognizer configuration from the current settings.
 */
object IdentificationConfigFactory : Function0<IdentificationConfig> {
    override fun invoke(): IdentificationConfig = SettingsHolder.run {
        // Arguments are positional, so their order must match the constructor.
        // identificationInterval and openDoorDelay are multiplied by 1000, so 2 becomes 2000.
        // maskDetection gives true only when it equals 1. minFaceDistance goes through a new
        // LivenessController.
        IdentificationConfig(
            isOpenUniversalVoice,
            isPlayName,
            -1,
            -1,
            isIdentifyStranger,
            realConfidenceLevel,
            identificationInterval * 1000,
            openDoorDelay * 1000,
            isContinued,
            isIdentifyQR,
            qrAddress,
            qrPlatformId,
            strangerVoice,
            "",
            readCardType,
            isOpenDoorCardExport,
            cardNumberDataType,
            isOpenLiveDetection,
            isOpenDisable,
            writeCardType,
            isShowFullScreenAD,
            fillLightMode,
            idCardIdentificationMode,
            idCardModel,
            nonLivingVoice,
            maskDetection == 1,
            LivenessController().getMinThresholdByMeter(minFaceDistance),
            customLogoType,
        )
    }
}
