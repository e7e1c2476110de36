/*
 * Holds the Baidu online-recognition credentials in PreferenceStore under five shared keys.
 * FaceConfig writes the values and the ApiKeys singleton reads them back. Neither keeps a copy, so
 * each read returns whatever was last stored, or an empty string when nothing has been stored.
 */
package com.dratalin

/**
 * 百度在线识别的密钥，保存在 PreferenceStore；由 [FaceConfig] 写入
 */
class ApiKeys private constructor() {

    companion object {
        /**
         * Created on first access; the lazy initializer is synchronized by default, so only one
         * instance is built.
         */
        val instance: ApiKeys by lazy { ApiKeys() }

        /**
         * The keys are internal so that FaceConfig can write to the same entries this class reads.
         */
        internal const val KEY_APP_ID = "key_baidu_app_id"
        internal const val KEY_API_KEY = "key_baidu_api_key"
        internal const val KEY_SECRET_KEY = "key_baidu_secret_key"
        internal const val KEY_FACE_GROUP = "key_baidu_face_group"
        internal const val KEY_API_VER = "key_baidu_api_ver"
    }

    /**
     * Every getter goes to PreferenceStore on each access, so a value written through FaceConfig
     * is visible on the next read.
     */
    val appID: String get() = PreferenceStore.getString(KEY_APP_ID, "")
    val apiKey: String get() = PreferenceStore.getString(KEY_API_KEY, "")
    val secretKey: String get() = PreferenceStore.getString(KEY_SECRET_KEY, "")
    val faceGroup: String get() = PreferenceStore.getString(KEY_FACE_GROUP, "")
    val apiVer: String get() = PreferenceStore.getString(KEY_API_VER, "")
}

/**
 * 保存百度在线识别的密钥，[ApiKeys] 读取
 */
object FaceConfig {
    fun setAppID(value: String?) = PreferenceStore.putString(ApiKeys.KEY_APP_ID, value)
    fun setApiKey(value: String?) = PreferenceStore.putString(ApiKeys.KEY_API_KEY, value)
    fun setSecretKey(value: String?) = PreferenceStore.putString(ApiKeys.KEY_SECRET_KEY, value)
    fun setFaceGroup(value: String?) = PreferenceStore.putString(ApiKeys.KEY_FACE_GROUP, value)
    fun setApiVer(value: String?) = PreferenceStore.putString(ApiKeys.KEY_API_VER, value)
}
