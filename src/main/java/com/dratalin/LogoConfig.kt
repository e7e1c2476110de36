/*
 * Builds every storage path from one root, which is read again on each access. A path therefore
 * always reflects whether external storage is available at that moment. LogoConfig holds the
 * directories and the per-user or per-record file paths. DatabaseConfig forwards to it and adds
 * visitor photo names, the logo file and the names of USB update packages. Record file names start
 * with the current time in milliseconds, then an underscore, then the id.
 */
package com.dratalin

import android.util.Log
import java.io.File

/**
 * Where the app keeps its files: everything lies under the app's external files directory (its
 * internal files directory when there is no external storage). Directory paths end with "/", so a
 * file name can be appended directly; each directory is made when its path is asked for.
 */
object LogoConfig {

    /**
     * instance returns the object itself, for callers that write LogoConfig.instance.x.
     */
    val instance: LogoConfig
        get() = this

    val externalStorageDirectory: String
        get() {
            val app = App.instance()
            // Both roots are app-specific directories, so their contents are removed when the app
            // is uninstalled.
            val root = app.getExternalFilesDir(null) ?: app.filesDir
            return root.absolutePath + "/"
        }

    val verificationPictureDirectory: String
        get() = directory("verification/")

    val strangerPictureDirectory: String
        get() = directory("stranger/")

    val visitorDirectory: String
        get() = directory("visitor/")

    val IDVisitorIDPhotos: String
        get() = directory("visitor/id_photo/")

    val IDVisitorIdentifyPhotos: String
        get() = directory("visitor/identify_photo/")

    val visitorQRCodePhotoDirectory: String
        get() = directory("visitor/qrcode/")

    val personnelIRAvatarDirector: String
        get() = directory("avatar_ir/")

    val logcatDirectory: String
        get() = directory("logcat/")

    val facePassRootDirectory: String
        get() = directory("facepass/")

    val logoDirectory: String
        get() = directory("logo/")

    fun getPersonnelAvatarDirectory(): String = directory("avatar/")

    /**
     * Each user has a fixed file name, so a new avatar overwrites the old one. A null userId gives
     * the name "null.jpg".
     */
    fun getPersonnelAvatarPath(userId: String?): String = getPersonnelAvatarDirectory() + "$userId.jpg"

    fun getPersonnelIRAvatarPath(userId: String?): String = personnelIRAvatarDirector + "$userId.jpg"

    /** A new file name per record; names start with the time, so sorting them puts the oldest first. */
    fun getPassRecordPicturePath(userId: String): String =
        verificationPictureDirectory + "${System.currentTimeMillis()}_$userId.jpg"

    /** True when the storage holding these files has more than [size] bytes free. */
    fun canStored(size: Int): Boolean {
        return try {
            // size is an Int, so at most about 2 GB can be asked for. The check is strictly
            // greater, so exactly size bytes free returns false.
            File(externalStorageDirectory).usableSpace > size
        } catch (e: Exception) {
            logError("读取剩余空间异常：${Log.getStackTraceString(e)}")
            // A failed read counts as not enough room.
            false
        }
    }

    private fun directory(name: String): String {
        val path = externalStorageDirectory + name
        // mkdirs runs on every path request, and its result is not checked. It returns false both
        // when the folder already exists and when it cannot be made, and the path is returned
        // either way.
        File(path).mkdirs()
        return path
    }
}

/**
 * The same places as [LogoConfig], under the names the database, visitor and update code use.
 */
object DatabaseConfig {

    const val databaseName: String = "dratalin.db"

    val visitorQRCodePhotoDirectory: String
        get() = LogoConfig.visitorQRCodePhotoDirectory

    /**
     * The root path keeps its trailing "/". For example, getUDiskUpdateFilePath(2) is the root
     * followed by "dratalin_facepass.apk".
     */
    fun getExternalStorageDirectory(): String = LogoConfig.externalStorageDirectory

    fun getVerificationPictureDirectory(): String = LogoConfig.verificationPictureDirectory

    fun getVisitorDirector(): String = LogoConfig.visitorDirectory

    fun getFacePassRootDirectory(): String = LogoConfig.facePassRootDirectory

    fun getPersonnelAvatarPath(userId: String?): String = LogoConfig.getPersonnelAvatarPath(userId)

    fun getPersonnelIRAvatarPath(userId: String?): String = LogoConfig.getPersonnelIRAvatarPath(userId)

    /**
     * Two calls in the same millisecond with the same id give the same path.
     */
    fun getVisitorIDPhotoPath(idNumber: String): String =
        LogoConfig.IDVisitorIDPhotos + "${System.currentTimeMillis()}_$idNumber.jpg"

    fun getVisitorIdentificationPhotoPath(idNumber: String): String =
        LogoConfig.IDVisitorIdentifyPhotos + "${System.currentTimeMillis()}_$idNumber.jpg"

    fun getVisitorQRCodePhotoPath(qrCodeId: Int): String =
        LogoConfig.visitorQRCodePhotoDirectory + "${System.currentTimeMillis()}_$qrCodeId.jpg"

    /**
     * A String id gives the same name as an Int id, so 7 and "7" produce names of the same form.
     */
    fun getVisitorQRCodePhotoPath(qrCodeId: String): String =
        LogoConfig.visitorQRCodePhotoDirectory + "${System.currentTimeMillis()}_$qrCodeId.jpg"

    /** The custom logo shown on the home screen. */
    fun getHomeCustomLogoFileName(): String = LogoConfig.logoDirectory + "home_logo.png"

    /**
     * The update package of each algorithm type (1 wffr, 2 facepass, 3 baiduonline, 4
     * facepasssoft, as in AlgorithmSettings.kt), as it is named on a USB stick.
     */
    fun getUDiskUpdateFileName(algorithmType: Int): String = when (algorithmType) {
        // Any other type, such as 0 or 5, falls through to the generic "dratalin.apk".
        1 -> "dratalin_wffr.apk"
        2 -> "dratalin_facepass.apk"
        3 -> "dratalin_baiduonline.apk"
        4 -> "dratalin_facepasssoft.apk"
        else -> "dratalin.apk"
    }

    /** Where the update package copied from a USB stick is kept. */
    fun getUDiskUpdateFilePath(algorithmType: Int): String =
        getExternalStorageDirectory() + getUDiskUpdateFileName(algorithmType)
}
