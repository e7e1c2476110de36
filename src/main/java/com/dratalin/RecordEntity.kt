package com.dratalin

/**
 * 简单验证记录（表 simple_verification_record）：每人只保留最后一次验证时间
 */
data class RecordEntity(
    var userId: String = "",
    var verificationTime: Long = 0
)
