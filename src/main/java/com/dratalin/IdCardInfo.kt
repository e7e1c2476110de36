package com.dratalin

/**
 * Only username, userId and avatarPath must be given; the rest default to empty strings or 0.
 */
data class IdCardInfo (
    var username: String?,       // 姓名
    var userId: String?,
    var avatarPath: String?,     // 证件照片路径
    var gender: String? = "",        // 性别
    var ethnic: String? = "",        // 民族
    var address: String? = "",       // 住址
    var birthday: Long? = 0,       // 出生日期
    var idNumber: String? = "",      // 证件号码
    var idDepartment:String? = "",   // 签发机关
    var idValid:Long? = 0,       // 有效期至
    var idValidStart:Long? = 0   // 有效期起
)
