/*
 * Holds one person's record: identity, contact, card, validity and face and infrared photo paths,
 * plus selection and confidence values. create builds a record from an ExcelData row,
 * deleteFacePicture removes both photo files, and equals and hashCode compare every property
 * except effectTime.
 */
package com.dratalin

import com.dratalin.repo.bean.ExcelData
import java.io.File

/**
 * 人员信息
 */
data class PersonnelInfo(
    /**
     * 用户唯一标识
     */
    var userId: String = "",

    /**
     * 用户姓名
     */
    var userName: String = "",

    /**
     * 用户照片文件地址
     */
    var facePicturePath: String = "",

    /**
     * 身份证号码
     */
    var idCard: String? = "",

    /**
     * 手机号码
     */
    var phoneNumber: String? = "",

    /**
     * 卡号
     */
    var cardNumber: String? = "",

    /**
     * 有效期
     */
    var validityPeriod: String? = "",

    /**
     * 人员类型
     */
    var userType: Int? = -1,

    /**
     * 有效周期
     */
    var validCycle: String? = null,

    /**
     * 是否存在红外照片
     */
    var isExistIRPhoto: Boolean? = null,

    /**
     * 红外照片文件地址
     */
    var infraredPhotoPath: String? = "",

    /**
     * 是否已被勾选
     */
    var isSelected: Boolean? = false,

    /**
     * 置信度
     */
    var confidenceLevel: Float? = null,

    /**
     * 是否上传编辑信息
     */
    var isUploadEditInfo: Boolean? = true,

    /**
     * 生效时间
     */
    var effectTime: String? = null
) {
    fun deleteFacePicture() {
        // Blank paths are skipped, so a record without photos can be cleaned up without touching
        // the file system.
        if (!StringUtils.isBlank(this.facePicturePath)) FileUtils.deleteFile(File(this.facePicturePath))

        // The infrared path is nullable, so it is checked for null as well as blank before the
        // non-null assertion.
        if (!this.infraredPhotoPath.isNullOrBlank()) FileUtils.deleteFile(File(this.infraredPhotoPath!!))
    }

    // effectTime 不参与相等判断
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PersonnelInfo

        // Because effectTime is ignored, two records that differ only in effectTime compare equal
        // and collide in hash-based sets and maps.
        if (userId != other.userId) return false
        if (userName != other.userName) return false
        if (facePicturePath != other.facePicturePath) return false
        if (idCard != other.idCard) return false
        if (phoneNumber != other.phoneNumber) return false
        if (cardNumber != other.cardNumber) return false
        if (validityPeriod != other.validityPeriod) return false
        if (userType != other.userType) return false
        if (validCycle != other.validCycle) return false
        if (isExistIRPhoto != other.isExistIRPhoto) return false
        if (infraredPhotoPath != other.infraredPhotoPath) return false
        if (isSelected != other.isSelected) return false
        if (confidenceLevel != other.confidenceLevel) return false
        if (isUploadEditInfo != other.isUploadEditInfo) return false

        return true
    }

    // effectTime 不参与哈希计算
    override fun hashCode(): Int {
        // Combines the same fields as equals, in the same order, with the multiply-by-31 scheme,
        // so records that are equal share a hash; null fields contribute 0.
        var result = userId.hashCode()
        result = 31 * result + userName.hashCode()
        result = 31 * result + facePicturePath.hashCode()
        result = 31 * result + (idCard?.hashCode() ?: 0)
        result = 31 * result + (phoneNumber?.hashCode() ?: 0)
        result = 31 * result + (cardNumber?.hashCode() ?: 0)
        result = 31 * result + (validityPeriod?.hashCode() ?: 0)
        // userType is an Int, so its value is used directly as its hash.
        result = 31 * result + (userType ?: 0)
        result = 31 * result + (validCycle?.hashCode() ?: 0)
        result = 31 * result + (isExistIRPhoto?.hashCode() ?: 0)
        result = 31 * result + (infraredPhotoPath?.hashCode() ?: 0)
        result = 31 * result + (isSelected?.hashCode() ?: 0)
        result = 31 * result + (confidenceLevel?.hashCode() ?: 0)
        result = 31 * result + (isUploadEditInfo?.hashCode() ?: 0)
        return result
    }

    companion object Factory {
        /**
         * The first nine constructor parameters take ExcelData fields by position, and
         * irFacePicturePath becomes infraredPhotoPath; isExistIRPhoto, isSelected,
         * isUploadEditInfo and effectTime keep their defaults of null, false, true and null.
         */
        fun create(data: ExcelData): PersonnelInfo {
            return data.run {
                PersonnelInfo(
                    userId,
                    userName,
                    facePicturePath,
                    idCard,
                    phoneNumber,
                    cardNumber,
                    validityPeriod,
                    userType,
                    validCycle,
                    infraredPhotoPath = irFacePicturePath,
                    confidenceLevel = confidenceLevel
                )
            }
        }
    }
}
