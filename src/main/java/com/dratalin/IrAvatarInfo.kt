package com.dratalin

/**
 * 待上传的红外头像（表 ir_avatar_info）
 */
data class IrAvatarInfo(
    /**
     * 用户唯一标识
     */
    var userId: String = "",

    /**
     * 红外照片文件地址
     */
    var irFacePicture: String = ""
)
