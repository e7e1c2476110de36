/*
 * Reacts to network callbacks by saving the new address data into settings and opening either the
 * TCP command handler or a WebSocketHelper. onAvailable drops events that are not connected, carry
 * invalid data on a non-zero connection type, or repeat the stored info and type. onLost clears
 * that state, arms reconnectOnAvailable and pendingToast, and tears down the connection, so the
 * next onAvailable reconnects and shows the restored toast.
 */
package com.dratalin

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.dratalin.repo.bean.NetworkInfo

class DeviceConnectManager(val context: Context) : ConnectivityManager.NetworkCallback() {

    /**
     * Compared with fresh info in onAvailable to skip duplicate events.
     */
    var lastNetworkInfo: NetworkInfo? = null
    var connection: WebSocketHelper? = null
    var pendingToast = false // 网络提示
    var lastNetworkType = -1// 记录上一次的网络类型
    var reconnectOnAvailable = true // 下次 onAvailable 时是否重新建立连接

    fun enableConnect(networkInfo: NetworkInfo? = lastNetworkInfo) {
        // With no info passed and none stored, nothing is changed or connected.
        val networkInfo = networkInfo ?: return
        SettingsHolder.settings.macAddress = networkInfo.mac
        SettingsHolder.settings.ipAddress = networkInfo.ip
        SettingsHolder.settings.dgAddress = networkInfo.gateway
        SettingsHolder.settings.smAddress = networkInfo.mask
        SettingsHolder.settings.deviceIPType = if (IpMaskUtils.isStaticIPMode()) 1 else 0
        val deviceCMType = SettingsHolder.settings.deviceCMType
        // The TCP path drops any WebSocket first; history upload runs here only when deviceCMType
        // is 2.
        if (AlgorithmSettings.useTcpConnect(deviceCMType)) {
            disconnectCurrent()
            DeviceCommandHandler.getInstance().init()
            if (deviceCMType == 2) {
                RecordCleaner.uploadHistoryRecord(true)
            }
        } else {
            DeviceCommandHandler.getInstance().unInit()
            WebSocketHelper(context).run {
                connect()
                connection = this
            }
            RecordCleaner.uploadHistoryRecord(true)
        }
    }

    fun disconnectCurrent() {
        connection?.disconnect()
        connection = null
    }

    override fun onAvailable(network: Network) {
        Logger.logInfo("网络 -------------- onAvailable")

        val isConnected = NetworkUtils.isConnected(context)
        if (!isConnected) return
        val networkInfo = NetworkUtils.getNetworkInfo(context)
        val networkConnectedType = IpMaskUtils.getNetworkConnectedType()
        // Invalid info is still accepted when the connection type is 0.
        if (!networkInfo.isValid() && networkConnectedType != 0) {
            Logger.logInfo("网络信息无效  $networkInfo")
            return
        }
        if (lastNetworkInfo == networkInfo && lastNetworkType == networkConnectedType) {
            Logger.logInfo("网络信息和旧的一样：${lastNetworkInfo} $networkInfo")
            return
        }
        lastNetworkInfo = networkInfo
        lastNetworkType = networkConnectedType
        Logger.logInfo("网络信息： $networkInfo")
        if (pendingToast) {
            Toasts.toast(context, context.getString(R.string.p0))
            pendingToast = false
        }
        // Cleared here, so only the first new network after start or onLost reconnects.
        if (reconnectOnAvailable) {
            reconnectOnAvailable = false
            enableConnect(networkInfo)
        }
        LocalBroadcasts.sendLocalBroadcast(context, DeviceConfig.CONNECT_ACTION)
        if (LocaleHolder2.isEnglishLanguage || SettingsHolder.settings.isOpenUniversalVoice || SettingsHolder.settings.isPlayName) {
            TtsManager.getInstance(App.instance()).init()
        }
    }

    override fun onLost(network: Network) {
        Logger.logInfo("网络 -------------- onLost")
        // -1 and null guarantee the next onAvailable differs and is not skipped.
        lastNetworkType = -1
        lastNetworkInfo = null
        reconnectOnAvailable = true
        pendingToast = true
        Toasts.toast(context, context.getString(R.string.fc))
        LocalBroadcasts.sendLocalBroadcast(context, DeviceConfig.DISCONNECT_ACTION)
        release()
    }

    fun release() {
        disconnectCurrent()
        DeviceCommandHandler.getInstance().unInit()
    }


}
