/*
 * Registers, stores and removes personnel faces for the FacePass engine, as a lazily created
 * singleton PersonnelService. Adding decodes a face image, passes it to addFace on the engine
 * handler, binds the returned face token to the "facepass" group, then writes the PersonnelInfo
 * row and a FaceToken row linking the token to the user id. Removal reads those FaceToken rows to
 * delete the faces from the engine before the rows are dropped, so the engine group and both
 * tables change together. addPersonnel, deleteAllPersonnel and deletePersonnel return 5 while
 * FacePassManager's isAuthorize is false, and 0 on success.
 */
package com.dratalin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.dratalin.repo.bean.PersonnelInfoBean
import com.dratalin.repo.db.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mcv.facepass.types.FacePassAddFaceResult
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

class FacePassPersonnelManager : PersonnelService {

    companion object {
        /**
         * Kotlin's default lazy mode is synchronized, so one instance is created on the first
         * getInstance call, even across threads.
         */
        private val INSTANCE by lazy { FacePassPersonnelManager() }

        fun getInstance() = INSTANCE
    }

    override fun init(
        context: Context,
        intent: Any?,
        initCallback: PersonnelService.InitCallback?
    ) {
        // An authorized engine reports success at once; otherwise PersonnelInitCoroutine runs on
        // the IO dispatcher in AppScope and is handed the callback.
        if (FacePassManager.getInstance().isAuthorize) {
            initCallback?.onInitSuccess()
        } else {
            AppScope.scope.launch(Dispatchers.IO, block = PersonnelInitCoroutine(initCallback))
        }
    }

    override fun release() {}

    @Throws(UnsupportedEncodingException::class)
    override fun addPersonnel(bean: PersonnelInfoBean, overwrite: Boolean): Int {
        if (!FacePassManager.getInstance().isAuthorize) {
            return 5
        }
        var result: FacePassAddFaceResult? = null
        val base64VlFaceTemplate = bean.vlFaceTemplate
        // An empty string rather than null marks a missing visible-light template, so the blank
        // check at the face step below skips face registration.
        var decodeBase64VlFaceTemplate: String? = ""
        if (!StringUtils.isBlank(base64VlFaceTemplate)) {
            // Each non-blank template must pass the RecordCleaner check before it is decoded; a
            // false result aborts with 4 before anything is stored.
            if (!RecordCleaner.Companion.noSpaceDeleteExpiredRecordImage()) {
                return 4
            }
            // URL decoding runs before removeBase64StrPrefix, so the prefix is matched on the
            // decoded text.
            decodeBase64VlFaceTemplate = DeviceUtils.removeBase64StrPrefix(
                URLDecoder.decode(
                    base64VlFaceTemplate, StandardCharsets.UTF_8.name()
                )
            )
        }
        val base64IrFaceTemplate = bean.irFaceTemplate
        var decode64IrFaceTemplate: String? = null
        // Null means no infrared template; a blank one becomes an empty string, and in both cases
        // isNullOrEmpty at the IR save step skips the infrared photo.
        if (base64IrFaceTemplate != null) {
            decode64IrFaceTemplate = ""
            if (!StringUtils.isBlank(base64IrFaceTemplate)) {
                if (!RecordCleaner.Companion.noSpaceDeleteExpiredRecordImage()) {
                    return 4
                }
                decode64IrFaceTemplate = DeviceUtils.removeBase64StrPrefix(
                    URLDecoder.decode(
                        base64IrFaceTemplate, StandardCharsets.UTF_8.name()
                    )
                )
            }
        }
        // The IC number is uppercased with LocaleHolder's locale, and validCycle is turned into a
        // string by DateFormatUtils when present.
        val personnel = PersonnelInfo(
            bean.userId.orEmpty(), bean.name.orEmpty(), "", bean.idCard,
            cardNumber = bean.ic?.uppercase(LocaleHolder.locale!!), validityPeriod = bean.idValid,
            userType = bean.userType, validCycle = bean.validCycle?.let { DateFormatUtils.formatToString(it) },
            confidenceLevel = bean.confidenceLevel, effectTime = bean.effectTime
        )
        // With a visible-light image the face must be accepted by addFace with result 0 before
        // anything is saved; a thrown exception leaves result null and ends in code 1.
        if (!StringUtils.isBlank(decodeBase64VlFaceTemplate)) {
            val bitmap: Bitmap? = BitmapUtils.base64ToBitmap(decodeBase64VlFaceTemplate)
            try {
                result = FacePassManager.getInstance().mFacePassHandler?.addFace(bitmap)
            } catch (e: Exception) {
                Logger.logInfo("HandlePersonnelDataFlavor 获取置信度异常：" + Log.getStackTraceString(e))
            }
            if (result != null && result.result == 0) {
                // The avatar file is written only after the engine accepts the face, and its path
                // goes on the record that savePersonnel persists.
                val path: String = DatabaseConfig.getPersonnelAvatarPath(bean.userId)
                FileUtils.saveBitmap(path, bitmap!!)
                personnel.facePicturePath = path
                if (!decode64IrFaceTemplate.isNullOrEmpty()) {
                    val irPath: String = DatabaseConfig.getPersonnelIRAvatarPath(bean.userId)
                    val flag = FileUtils.base64ToFile(decode64IrFaceTemplate, File(irPath))
                    // A failed infrared write only leaves the infrared fields unset; the person is
                    // still saved.
                    if (flag) {
                        personnel.infraredPhotoPath = irPath
                        personnel.isExistIRPhoto = true
                    }
                }
                return savePersonnel(personnel, result.faceToken)
            }
            Logger.logError("人脸特征值获取失败")
            return 1
        }
        // Without a face template, the person's existing engine faces and token rows are removed
        // and the record is saved with an empty picture path; overwrite true then deletes any
        // earlier picture at another path.
        deletePersonnel(bean.userId.orEmpty())
        return saveToDatabase(true, personnel)
    }

    override fun addVisitor(visitor: VisitorInfo?): Int {
        return 0
    }

    override fun deleteAllBlacklist(): Int {
        return 0
    }

    override fun deleteAllWhitelist(): Int {
        return 0
    }

    override fun deleteAllPersonnel(): Int {
        if (!FacePassManager.getInstance().isAuthorize) {
            return 5
        }
        // deleteStatus becomes 1 only when deleteLocalGroup returns true; the token table is
        // cleared either way unless deleteLocalGroup throws, which skips the inner block.
        var deleteStatus = 0
        try {
            if (FacePassManager.getInstance().mFacePassHandler?.deleteLocalGroup("facepass") == true) {
                deleteStatus = 1
            }
            try {
                AppDatabase.getInstance(App.instance())
                    .faceTokenDao.clearTable()
            } catch (e: Exception) {
                Logger.logInfo("HandlePersonnelDataFlavor deleteLocalGroup 异常：" + Log.getStackTraceString(e))
            }
        } catch (e: Exception) {
            Logger.logInfo("HandlePersonnelDataFlavor deleteLocalGroup 异常：" + Log.getStackTraceString(e))
        }
        if (deleteStatus != 0) {   //删除人脸库后重新初始化本地人脸库
            FacePassManager.getInstance().initFaceLocalGroups()
            return 0
        }
        // Reached when deleteLocalGroup returned false or threw; the group is not re-created.
        return 3
    }

    fun addPersonnel(personnelInfo: PersonnelInfo, overwrite: Boolean): Int {
        if (!FacePassManager.getInstance().isAuthorize) {
            return 5
        }
        var result: FacePassAddFaceResult? = null
        try {
            // A blank picture path saves the record without a face, as the bean variant does.
            if (StringUtils.isBlank(personnelInfo.facePicturePath)) {
                deletePersonnel(personnelInfo.userId)
                return saveToDatabase(true, personnelInfo)
            }
            val bitmap: Bitmap? =
                BitmapFactory.decodeFile(personnelInfo.facePicturePath)
            // An unreadable file and a rejected face both delete the picture at facePicturePath
            // and return 1.
            if (bitmap == null) {
                Logger.logError("人脸特征值获取失败")
                personnelInfo.deleteFacePicture()
                return 1
            }
            try {
                result = FacePassManager.getInstance().mFacePassHandler?.addFace(bitmap)
            } catch (e: Exception) {
                Logger.logInfo("HandlePersonnelDataFlavor 获取置信度异常：" + Log.getStackTraceString(e))
            }
            if (result != null && result.result == 0) {
                return savePersonnel(personnelInfo, result.faceToken)
            }
            Logger.logError("人脸特征值获取失败")
            personnelInfo.deleteFacePicture()
            return 1
        } catch (e: Exception) {
            Logger.logError("异常： " + Log.getStackTraceString(e))
            return 1
        }
    }

    /**
     * 添加人员
     *
     * @param personnel      人员信息
     * @param faceToken      人脸特征值
     * @param saveImage      是否删除之前保存的人脸图片
     * @return 操作结果状态码
     */
    fun savePersonnel(
        personnel: PersonnelInfo,
        faceToken: ByteArray,
        saveImage: Boolean = true
    ): Int {
        // Faces and token rows already held for this user are removed first, so adding the same
        // user again replaces their engine faces.
        deletePersonnel(personnel.userId)
        var bindGroupStatus: Boolean = false
        try {
            bindGroupStatus =
                FacePassManager.getInstance().mFacePassHandler?.bindGroup("facepass", faceToken) == true
        } catch (e: Exception) {
            Logger.logInfo("HandlePersonnelDataFlavor bindGroup 异常：" + Log.getStackTraceString(e))
        }
        // A false or thrown bindGroup both count as failure: the new picture file is deleted and 3
        // returned before the database is touched.
        if (!bindGroupStatus) {
            personnel.deleteFacePicture()
            return 3
        }
        // saveImage is passed as overwrite, so the default true deletes a previous picture stored
        // at a different path.
        val result: Int = saveToDatabase(saveImage, personnel)
        if (result != 0) {
            deletePersonnel(personnel.userId)
            return result
        }

        //更新人脸token表
        AppDatabase.getInstance(App.instance()).faceTokenDao.insert(
            FaceToken(String(faceToken, StandardCharsets.UTF_8), personnel.userId)
        )
        return result
    }

    /**
     * 保存人员信息到数据库
     *
     * @param overwrite   那么人是否覆盖之前保存的人脸图片
     * @param personnelBean 人员信息
     * @return 操作结果状态码
     */
    fun saveToDatabase(
        overwrite: Boolean,
        personnelBean: PersonnelInfo
    ): Int {
        val personnelInfoDao: PersonnelInfoDao =
            AppDatabase.getInstance(App.instance())
                .personnelInfoDao()

        //删除之前保存的人脸图片
        if (overwrite) {
            // The existing row for the same userId is read first; its picture is deleted only when
            // its path differs from the new one, so saving again with the same path keeps the
            // file.
            val bean: PersonnelInfo? = personnelInfoDao.getPersonnelInfoById(
                personnelBean.userId
            )
            if (bean != null && bean.facePicturePath != personnelBean.facePicturePath) {
                bean.deleteFacePicture()
            }
        }

        //插入
        val result = personnelInfoDao.insert(personnelBean)
        // A result of zero or below counts as failure and deletes the new record's picture file as
        // well.
        if (result <= 0) {
            Logger.logError("数据库插入失败：$result")
            personnelBean.deleteFacePicture()
            return 3
        }
        return 0
    }

    /**
     * 从人脸库中删除该人员的人脸
     *
     * @param userId   人员id
     */
    override fun deletePersonnel(userId: String, isDelPic: Boolean): Int {
        if (!FacePassManager.getInstance().isAuthorize) {
            return 5
        }
        // deleteStatus starts true, so a user with no token rows returns 0; each deleteFace result
        // overwrites it, so the return follows the last face, and a thrown deleteFace keeps the
        // previous value.
        var deleteStatus: Boolean = true
        val faceTokens: List<FaceToken> =
            AppDatabase.getInstance(App.instance())
                .faceTokenDao.getFaceTokenByUserId(userId)
        for (entity in faceTokens) {
            Logger.logInfo("delete 需要删除的人脸 faceToken :$entity")
            // savePersonnel stores each token as a UTF-8 string, and it is turned back into bytes
            // with the same charset before deleteFace.
            val faceToken: ByteArray = entity.faceToken!!.toByteArray(StandardCharsets.UTF_8)
            try {
                deleteStatus = FacePassManager.getInstance().mFacePassHandler?.deleteFace(faceToken) == true
                Logger.logInfo("delete deleteFace : $deleteStatus")
            } catch (e: Exception) {
                Logger.logInfo("HandlePersonnelDataFlavor deleteFace 异常：" + Log.getStackTraceString(e))
            }
        }
        // The user's token rows go with the faces, so none is left pointing at a deleted face.
        AppDatabase.getInstance(App.instance()).openHelper.writableDatabase.delete("face_tokens", "user_id = ?", arrayOf(userId))
        return if (!deleteStatus) 3 else 0
    }
}
