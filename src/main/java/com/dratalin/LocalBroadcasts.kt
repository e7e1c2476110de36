/*
 * The intent carries no extras, so receivers can tell these broadcasts apart only by action.
 * LocalBroadcastManager delivers them within this app's process.
 */
package com.dratalin

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * 应用内广播：LocalBroadcaster.getInstance(context) 即 LocalBroadcastManager
 */
typealias LocalBroadcaster = LocalBroadcastManager

/**
 * 功能描述：发送只带 action 的应用内广播
 */
object LocalBroadcasts {

    fun sendLocalBroadcast(context: Context, action: String) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(action))
    }
}
