package com.dratalin

/**
 * 二维码信息数据类
 *
 * @property qrCodeId 二维码ID
 * @property validateCount 验证次数（可选）
 */
data class QRInfo(
    var qrCodeId: Int,
    var validateCount: Int?=null
)
