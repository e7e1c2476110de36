package com.dratalin

/**
 * 陌生人记录（VerificationInfo）的列表适配器：VerificationRecordAdapter 就是它。
 */
typealias StrangerRecordAdapter = VerificationRecordAdapter
