/*
 * Carries optional identification settings, each field null unless supplied. realVerificationMode
 * recomputes an internal mode value from the stored verification-mode code on every read.
 */
package com.dratalin.repo.bean

data class IdentificationSetting(
    val IdentificationStyle: Int? = null,               // 识别主题
    val IdentificationMode: Int? = null,                // 识别模式
    val VerificationMode: Int? = null,                  // 验证方式
    val ReadCardType: Int? = null,                      // 识别卡类型
    val CardOutputType: Int? = null,                    // 卡输出类型
    val CardOutputIsOpen: Int? = null,                  // 是否输出卡信息
    val CardType: Int? = null,                          // 卡类型
    val IdentificationLevel: Int? = null,               // 识别精度
    val IdentificationInterval: Int? = null,            // 识别间隔
    val LiveDetectionState: Int? = null,                // 是否开启活体检测
    val IdentificationStrangerState: Int? = null,       // 是否开启陌生人识别
    val IdentificationVoice: String? = null,            // 语音识别
    val IdentificationQRCodeState: Int? = null,         // 识别二维码输出WG状态
    val QRCodeAddress: String? = null,                  // 二维码地址
    val PlatformID: String? = null                      // 平台ID
) {
    // 将配置的验证方式转换为内部使用的模式值, 未知值返回 -1
    val realVerificationMode: Int
        get() = when (VerificationMode) {
            // For example, a VerificationMode of 1 yields 2, while null, 3 and 4 all reach the
            // else branch.
            0 -> 4
            1 -> 2
            2 -> 3
            5 -> 6
            else -> -1
        }
}
