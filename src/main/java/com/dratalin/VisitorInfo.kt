/*
 * Holds one visitor row and builds it from an import-sheet row.
 */
package com.dratalin

import com.dratalin.repo.bean.ExcelData

/**
 * 访客信息（表 visitor_info）
 */
data class VisitorInfo(
    /**
     * 用户唯一标识
     */
    var userId: String = "",

    /**
     * 姓名
     */
    var idName: String? = null,

    /**
     * 身份证号码
     */
    var idNumber: String? = null,

    /**
     * 有效期
     */
    var valid: String? = null,

    /**
     * 人员类型
     */
    var userType: String? = null,

    /**
     * 生效时间
     */
    var effectTime: String? = null
) {
    companion object Factory {
        /**
         * An ID-card visitor row of the import sheet: its id card number and validity period.
         */
        fun create(data: ExcelData): VisitorInfo {
            return data.run {
                // The arguments are positional: userName becomes idName, idCard becomes idNumber,
                // validityPeriod becomes valid and userType is turned into text, while effectTime
                // keeps its null default.
                VisitorInfo(userId, userName, idCard, validityPeriod, userType.toString())
            }
        }
    }
}
