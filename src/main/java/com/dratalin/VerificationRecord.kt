package com.dratalin

/**
 * verification_record 表的一条记录，即 VerificationInfo。
 */
typealias VerificationRecord = VerificationInfo
