/*
 * A started, unbound service that reports network state through local broadcasts. On creation it
 * sends one connect or disconnect broadcast for the current state. It then registers a lazily
 * created NetworkStateListener with ConnectivityManager.requestNetwork, and releases that listener
 * in onDestroy. changeDeviceConnectType starts the service with ACTION_CHANGE_DOOR_MODE, which
 * makes onStartCommand call enableConnect on the same listener.
 */
package com.dratalin.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.IBinder
import com.dratalin.App
import com.dratalin.Casts
import com.dratalin.DeviceConfig
import com.dratalin.LocalBroadcasts
import com.dratalin.Logger
import com.dratalin.NetworkStateListener
import com.dratalin.NetworkUtils

/**
 * 后台服务
 */
class BackgroundService : Service() {
    private val mNetworkStateListener by lazy { NetworkStateListener(applicationContext) }

    companion object {
        const val ACTION_CHANGE_DOOR_MODE = "change_device_connect_type"

        fun changeDeviceConnectType(context: Context?) {
            // A null context falls back to App.instance(), both for building the intent and for
            // starting the service.
            val intent = Intent(context ?: App.instance(), BackgroundService::class.java)
            intent.action = ACTION_CHANGE_DOOR_MODE
            (context ?: App.instance()).startService(intent)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The initial state is broadcast before the callback is registered, so receivers have a
        // state before the listener reports any change.
        if (!NetworkUtils.isConnected(applicationContext)) {
            Logger.logInfo("BackgroundService 网络未连接 -------------- ")
            LocalBroadcasts.sendLocalBroadcast(applicationContext, DeviceConfig.accessor.DISCONNECT_ACTION)
        } else {
            LocalBroadcasts.sendLocalBroadcast(applicationContext, DeviceConfig.accessor.CONNECT_ACTION)
        }
        registerNetworkCallback()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.logInfo("BackgroundService onStartCommand")
        val action = intent?.action
        handleAction(action)
        // When both the intent and its action are present, the Service default result is returned.
        // A null intent or an intent with no action gives START_STICKY.
        return if (intent != null && action != null) {
            super.onStartCommand(intent, flags, startId)
        } else {
            START_STICKY
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        mNetworkStateListener.release()
        super.onDestroy()
    }

    /**
     * 注册网络监听
     */
    private fun registerNetworkCallback() {
        val connectivityManager =
            Casts.cast(getSystemService(CONNECTIVITY_SERVICE)) as ConnectivityManager?
        connectivityManager?.apply {
            val request = NetworkRequest.Builder().build()
            requestNetwork(request, mNetworkStateListener)
        }
    }


    private fun handleAction(action: String?) {
        // Only ACTION_CHANGE_DOOR_MODE is handled; a null or any other action does nothing.
        when (action) {
            ACTION_CHANGE_DOOR_MODE -> {
                mNetworkStateListener.enableConnect()
            }
        }
    }
}
