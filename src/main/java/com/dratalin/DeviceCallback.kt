/*
 * Receives each decoded command of the PC tool, one method per function code, with the frame's
 * serial byte passed along so the implementer can answer the matching request. The Byte overloads
 * widen raw data bytes to Int and forward to the Int versions, so implementers only need the Int
 * forms. The file also applies a static IP sent by the PC to whichever network is active.
 */
package com.dratalin

import com.dratalin.tcpudp.bean.NetConfig
import com.dratalin.tcpudp.bean.PersonInfo
import java.util.Date

/**
 * PC 工具（tcp/udp）指令的回调，ProtocolCodec 解出的每个功能码对应一个方法
 */
interface DeviceCallback {

    fun ErrorNotify(errorCode: String?, message: String?)

    fun onAddBWLsit(info: PersonInfo?, serial: Byte?)

    fun onCheckUpdate(serial: Byte?)

    fun onCtrlRelayOnline(relay: Int, state: Boolean, serial: Byte?)

    /**
     * The codec passes the relay number as the raw data byte.
     */
    fun onCtrlRelayOnline(relay: Byte, state: Boolean, serial: Byte?) =
        onCtrlRelayOnline(relay.toInt(), state, serial)

    fun onDelBAll(serial: Byte?)

    fun onDelBWOne(userId: String?, serial: Byte?)

    fun onDelMultiUser(ids: String?, serial: Byte?)

    fun onDelWAll(serial: Byte?)

    fun onGetRecords(serial: Byte?)

    fun onGetRecordsResponse(rp: UploadResponse?)

    fun onModifyBWList(info: PersonInfo?, serial: Byte?)

    fun onOnlineAuthorization(serial: Byte?)

    fun onReboot(serial: Byte?)

    fun onSetAd(path: String?, digest: String?, serial: Byte?)

    fun onSetHttpAddress(domain: String?, api: String?, serial: Byte?)

    fun onSetIp(ipInfo: NetConfig?, serial: Byte?)

    fun onSetLiveUrl(url: String?, serial: Byte?)

    fun onSetRelayTime(relay: Int, continued: Boolean, delay: Int, serial: Byte?)

    /**
     * Byte.toInt() keeps the sign, so a relay byte of 0x80 arrives as -128, not 128.
     */
    fun onSetRelayTime(relay: Byte, continued: Boolean, delay: Int, serial: Byte?) =
        onSetRelayTime(relay.toInt(), continued, delay, serial)

    fun onSetThreshold(threshold: Int, serial: Byte?)

    /**
     * The threshold byte is widened the same way: values 0 to 127 pass unchanged and higher bytes
     * become negative.
     */
    fun onSetThreshold(threshold: Byte, serial: Byte?) = onSetThreshold(threshold.toInt(), serial)

    fun onSetVerifyTimeout(time: Int, serial: Byte?)

    fun onSetVerifyTimeout(time: Byte, serial: Byte?) = onSetVerifyTimeout(time.toInt(), serial)

    fun onSyncTime(time: Date?, serial: Byte?)

    fun onUploadFaceInfo(serial: Byte?)

    fun onUploadInfraredPicture(serial: Byte?)

    fun onUploadInfraredPictureResponse(rp: UploadResponse?)

    fun onUploadOfflineRecordsResponse(rp: UploadResponse?)

    fun onUploadOnlineRecordsResponse(rp: UploadResponse?)
}

/**
 * 应用 PC 下发的静态 ip：wifi 连接时设置 wifi，否则设置以太网
 */
fun applyNetworkConfig(ipAddress: String?, mask: String?, gateway: String?) {
    if (IpMaskUtils.getNetworkConnectedType() == 1) {
        WifiIpUtils.setStaticIP(App.instance(), ipAddress, mask, gateway)
        // Only the wifi path restarts the DHCP info provider after the address changes; the
        // ethernet path does not.
        DhcpInfoProvider.instance.restart()
    } else {
        EthernetUtils.setStaticIP(App.instance(), ipAddress, mask, gateway)
    }
}
