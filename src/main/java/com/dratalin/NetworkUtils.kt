/*
 * Reads the connection state from ConnectivityManager and the addresses from NetworkInterface,
 * Wi-Fi DHCP or EthernetUtils, and checks or converts dotted IPv4 text. NetworkUtils answers these
 * queries. IpMaskUtils converts between masks and prefix lengths, and picks the static-IP check
 * for each connection type. DhcpInfoProvider and WifiHelper wrap WifiManager, which they look up
 * again on each use. getNetworkInfo ties these together and chooses the Wi-Fi or the Ethernet path
 * from getNetworkConnectedType. Most read failures are logged and turn into null, "" or -1 instead
 * of an exception.
 */
package com.dratalin

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.util.Log
import com.dratalin.repo.bean.NetworkInfo
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface

/**
 * State of the device's network: whether and how it is connected, and its addresses. The
 * connection type codes are 0 mobile, 1 Wi-Fi (ConnectivityManager.TYPE_WIFI), 3 Ethernet, -1 none
 * or other.
 */
object NetworkUtils {

    private val IPV4_PATTERN = Regex("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)")

    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        // A missing connectivity service counts as not connected.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return cm.activeNetworkInfo?.isConnected == true
    }

    @Suppress("DEPRECATION")
    fun getNetworkConnectedType(): Int {
        val cm = App.instance().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return -1
        val info = cm.activeNetworkInfo
        // A network that exists but is not connected reports -1, the same as no network.
        if (info == null || !info.isConnected) return -1
        return when (info.type) {
            ConnectivityManager.TYPE_MOBILE -> 0
            ConnectivityManager.TYPE_WIFI -> 1
            // Ethernet is reported as 3 rather than the platform's own constant.
            ConnectivityManager.TYPE_ETHERNET -> 3
            else -> -1
        }
    }

    /** The status-bar icon of the current connection. */
    fun getNetworkStateIcon(): Int = when (getNetworkConnectedType()) {
        0 -> R.drawable.network_mobile
        1 -> R.drawable.network_wifi
        3 -> R.drawable.network_ethernet
        else -> R.drawable.network_none
    }

    /** True for a dotted IPv4 address such as "192.168.1.10" (also a mask or gateway). */
    fun checkNetworkParams(address: String?): Boolean =
        address != null && IPV4_PATTERN.matches(address.trim())

    /** The first IPv4 address that appears in the text, or null. */
    fun findFirstIP(text: String): String? = IPV4_PATTERN.find(text)?.value

    /**
     * The address of the first interface that is up and not loopback; with [useIPv4] only IPv4
     * addresses count. Null when there is none.
     */
    @JvmStatic
    fun getIPAddress(useIPv4: Boolean): String? {
        try {
            // getNetworkInterfaces can return null when the device has no interfaces.
            val interfaces = NetworkInterface.getNetworkInterfaces() ?: return null
            for (ni in interfaces) {
                // Interfaces are visited in the order the system lists them, and the first usable
                // address wins. With Wi-Fi and Ethernet both up, that order decides the result.
                if (!ni.isUp || ni.isLoopback) continue
                for (address in ni.inetAddresses) {
                    // Link-local addresses such as 169.254.x.x or fe80:: are skipped along with
                    // loopback.
                    if (address.isLoopbackAddress || address.isLinkLocalAddress) continue
                    val isIPv4 = address is Inet4Address
                    if (useIPv4 && !isIPv4) continue
                    // IPv6 text can carry a zone after '%', and that part is cut off.
                    return address.hostAddress?.substringBefore('%')
                }
            }
        } catch (e: Exception) {
            logError("获取 ip 地址异常：${Log.getStackTraceString(e)}")
        }
        return null
    }

    /**
     * Address, gateway, mask and MAC of the current connection: Wi-Fi from its DHCP info, otherwise
     * Ethernet (EthernetUtils). Values that cannot be read are empty.
     */
    fun getNetworkInfo(context: Context): NetworkInfo {
        if (getNetworkConnectedType() == 1) {
            val dhcp = DhcpInfoProvider.instance.getInfo()
            return NetworkInfo(
                intToIp(dhcp.ipAddress),
                intToIp(dhcp.gateway),
                intToIp(dhcp.netmask),
                getMacAddress()
            )
        }
        // The EthernetUtils result is used when present. When it is null, the fields are gathered
        // here, with "" for any value not found.
        return EthernetUtils.getNetworkInfo(context)
            ?: NetworkInfo(getIPAddress(true) ?: "", getEthernetGateway(), getEthernetMask(), getMacAddress())
    }

    /** The mask of the Ethernet interface's IPv4 address, or "" without one. */
    fun getEthernetMask(): String {
        try {
            // The interface is looked up by the name eth0. If it does not exist, the result is "".
            val ni = NetworkInterface.getByName("eth0") ?: return ""
            for (address in ni.interfaceAddresses) {
                if (address.address is Inet4Address) {
                    return IpMaskUtils.calcMaskByPrefixLength(address.networkPrefixLength.toInt())
                }
            }
        } catch (e: Exception) {
            logError("获取以太网掩码异常：${Log.getStackTraceString(e)}")
        }
        return ""
    }

    /** The gateway of the current connection's default route, or "" without one. */
    fun getEthernetGateway(): String {
        try {
            val cm = App.instance().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return ""
            // Routes come from the active network, whatever its type. A missing network or missing
            // link properties gives "".
            val properties = cm.getLinkProperties(cm.activeNetwork) ?: return ""
            for (route in properties.routes) {
                val gateway: InetAddress? = route.gateway
                // Only a default route with an IPv4 gateway counts, so IPv6 routes are passed
                // over.
                if (route.isDefaultRoute && gateway is Inet4Address) {
                    return gateway.hostAddress ?: ""
                }
            }
        } catch (e: Exception) {
            logError("获取网关异常：${Log.getStackTraceString(e)}")
        }
        return ""
    }

    /** The MAC of the Ethernet interface (else of Wi-Fi) as "00:11:22:33:44:55", or "". */
    fun getMacAddress(): String {
        try {
            // eth0 is tried before wlan0. A missing interface, or one with an empty or absent
            // hardware address, moves on to the next name.
            for (name in arrayOf("eth0", "wlan0")) {
                val bytes = NetworkInterface.getByName(name)?.hardwareAddress ?: continue
                if (bytes.isEmpty()) continue
                // Each byte prints as two upper-case hex digits, including a negative byte: -1
                // gives FF.
                return bytes.joinToString(":") { "%02X".format(it) }
            }
        } catch (e: Exception) {
            logError("获取 mac 地址异常：${Log.getStackTraceString(e)}")
        }
        return ""
    }

    /** An address as DhcpInfo holds it (first byte lowest) in dotted form. */
    private fun intToIp(value: Int): String =
        "${value and 0xFF}.${value shr 8 and 0xFF}.${value shr 16 and 0xFF}.${value shr 24 and 0xFF}"
}

/**
 * Further names for NetworkUtils, for callers that use them.
 */
typealias NetworkUtils2 = NetworkUtils

typealias NetworkTypeUtils = NetworkUtils

typealias WifiUtils = WifiIpUtils

object IpMaskUtils {

    /**
     * Renamed on the JVM because the getter's default name would clash with
     * getNetworkConnectedType() below.
     */
    val networkConnectedType: Int
        @JvmName("networkConnectedType") get() = NetworkUtils.getNetworkConnectedType()

    fun getNetworkConnectedType(): Int = NetworkUtils.getNetworkConnectedType()

    /** Whether the current connection (Wi-Fi or Ethernet) has a static address. */
    fun isStaticIPMode(): Boolean =
        if (getNetworkConnectedType() == 1) WifiIpUtils.isStaticIPMode() else EthernetUtils.isStaticIPMode(App.instance())

    /** The number of leading one bits of a dotted mask: "255.255.255.0" gives 24. */
    @JvmStatic
    fun calcPrefixLengthByMack(mask: String): Int {
        var length = 0
        for (part in mask.trim().split(".")) {
            length += Integer.bitCount(part.toInt() and 0xFF)
        }
        return length
    }

    /** The dotted mask of a prefix length: 24 gives "255.255.255.0". */
    @JvmStatic
    fun calcMaskByPrefixLength(length: Int): String {
        // Lengths of 0 and below give 0 explicitly, because a JVM shift by 32 acts as a shift by 0
        // and -1 shl 32 would stay all ones. Lengths above 32 are capped at 32. For example, 24
        // gives -1 shl 8, which is 0xFFFFFF00.
        val mask = if (length <= 0) 0 else -1 shl (32 - length.coerceAtMost(32))
        return "${mask ushr 24 and 0xFF}.${mask ushr 16 and 0xFF}.${mask ushr 8 and 0xFF}.${mask and 0xFF}"
    }
}

/**
 * The Wi-Fi module's connection and DHCP state.
 */
class DhcpInfoProvider private constructor() {

    /**
     * This is a getter, so WifiManager is looked up on every use. It is null when the device has
     * no Wi-Fi service.
     */
    private val wifiManager: WifiManager?
        get() = App.instance().applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager

    /** The current DHCP result; an empty one (all zero) when there is none. */
    @Suppress("DEPRECATION")
    fun getInfo(): DhcpInfo = wifiManager?.dhcpInfo ?: DhcpInfo()

    /**
     * The !! throws when there is no Wi-Fi service. isExistWifiModule tells beforehand whether one
     * exists.
     */
    @Suppress("DEPRECATION")
    val wifiInfo: WifiInfo
        get() = wifiManager!!.connectionInfo

    /**
     * True when the system returns a WifiManager.
     */
    fun isExistWifiModule(): Boolean = wifiManager != null

    /** Drops and remakes the Wi-Fi connection, so a changed IP configuration takes effect. */
    @Suppress("DEPRECATION")
    fun restart() {
        // Without a WifiManager nothing happens. Otherwise the connection is dropped first and
        // then remade.
        wifiManager?.run {
            disconnect()
            reconnect()
        }
    }

    companion object {
        /**
         * Java reads instance as a static field. The object is created when the class is
         * initialised.
         */
        @JvmField
        val instance = DhcpInfoProvider()
    }
}

object WifiHelper {

    @SuppressLint("MissingPermission")
    private fun manager(): WifiManager? =
        App.instance().applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager

    /**
     * No Wi-Fi service counts as Wi-Fi off.
     */
    val isOpenWifi: Boolean
        get() = manager()?.isWifiEnabled == true

    val isExistWifiModule: Boolean
        get() = DhcpInfoProvider.instance.isExistWifiModule()

    val wifiInfo: WifiInfo
        get() = DhcpInfoProvider.instance.wifiInfo

    /** With Wi-Fi on, scans and reconnects to a saved network in range. */
    @Suppress("DEPRECATION")
    fun searchAndConnectWifi() {
        val manager = manager() ?: return
        if (!manager.isWifiEnabled) return
        // startScan only requests a scan, and reconnect runs without waiting for its results.
        manager.startScan()
        manager.reconnect()
    }
}
