/*
 * Activates the FacePass engine on this device. It reads the auth server, API key and secret from
 * PreferenceStore and hands them to FacePassAuth.getAuth. It then reports success or failure to
 * the PersonnelService callback. Success needs both a true result from getAuth and a true
 * FacePassAuth.getAuthStatus(); anything else, including a thrown error, ends in onInitFailure.
 */
package com.dratalin

import android.app.Activity
import mcv.facepass.auth.FacePassAuth

/**
 * FacePass 设备激活：SDK 把本机的授权请求发给授权服务器，服务器发回的 licence 写入 SDK，
 * SDK 确认已授权后才算激活成功。授权服务器的地址取自设置 [KEY_AUTH_SERVER]。
 * 回调在主线程。
 */
class ActivationFlavor {

    companion object {
        const val KEY_AUTH_SERVER = "key_face_pass_auth_server"
        const val KEY_API_KEY = "key_face_pass_api_key"
        const val KEY_API_SECRET = "key_face_pass_api_secret"
    }

    fun activation(activity: Activity, callback: PersonnelService.ActivationCallback) {
        // An empty or whitespace-only server fails at once with a null cause, before FacePassAuth
        // is touched. An empty key or secret is passed through unchanged.
        val server = PreferenceStore.getString(KEY_AUTH_SERVER, "")
        if (server.isBlank()) {
            Logger.logError("激活失败：未设置授权服务器地址")
            callback.onInitFailure(null)
            return
        }
        try {
            FacePassAuth.getAuth(
                server,
                PreferenceStore.getString(KEY_API_KEY, ""),
                PreferenceStore.getString(KEY_API_SECRET, ""),
                { result ->
                    val authorized = result && FacePassAuth.getAuthStatus()
                    Logger.logInfo("授权结果：$result，授权状态：$authorized")
                    // The decision is made inside the result lambda, but the callback itself is
                    // always invoked through the activity's runOnUiThread.
                    activity.runOnUiThread {
                        if (authorized) callback.onInitSuccess() else callback.onInitFailure(null)
                    }
                },
                true
            )
        } catch (e: Throwable) {
            // 授权库加载或初始化失败
            Logger.logError("激活异常：${e.message}")
            // Any Throwable from getAuth reaches the callback as its cause. This path and the
            // blank-server path call back on the caller's own thread.
            callback.onInitFailure(e)
        }
    }
}

/**
 * 设置界面的激活入口，与 [ActivationFlavor] 是同一个类
 */
typealias FacePassActivator = ActivationFlavor
