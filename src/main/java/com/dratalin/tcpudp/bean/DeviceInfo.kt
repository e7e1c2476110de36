package com.dratalin.tcpudp.bean

/**
 * 设备信息
 */
class DeviceInfo(
    /** 设备IP地址 */
    var ip: String? = null,
    /** 设备子网掩码地址 */
    var mask: String? = null,
    /** 设备网关地址 */
    var gateWay: String? = null,
    /** 设备mac地址 */
    var mac: String? = null,
    /** 设备硬件版本号 */
    var hardVer: String? = null,
    /** 设备软件版本号 */
    var softVer: String? = null,
    /** 设备算法类型 */
    var algorithmType: String? = null
)
