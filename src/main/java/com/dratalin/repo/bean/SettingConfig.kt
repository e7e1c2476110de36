package com.dratalin.repo.bean

/**
 * Every field is nullable and defaults to null, so an instance can be built with only the settings
 * being changed; null means the setting was not supplied, not false or zero. Readers must handle
 * null before use. Being a data class, equals, hashCode, copy and toString cover all these fields,
 * so two configs compare equal only when every setting matches. Fields are var and shared
 * instances can be changed in place, so take a copy before editing one that other code still
 * holds.
 */
data class SettingConfig(
    var identifyQR: Boolean? = null, // 是否开启扫码
    var isPlayName: Boolean? = null, // 名字播报
    var identifyStranger: Boolean? = null, // 陌生人识别
    var strangerVoiceRes: Int? = null, // 陌生人语音包
    var successVoiceRes: Int? = null, // 成功语音包


    var identifyLevel: Float? = null, // 识别阈值
    var ledIsEnable: Int? = null, // led灯开关
    var identifyInterval: Int? = null, // 识别间隔
    var openDoorDelay: Int? = null, // 开门时间
    var mIsContinued: Boolean? = null, // 连续识别
    var changeQrInfo: Boolean? = null, // 是否根据二维码动态识别
    var readCardType: Int? = null, // 读卡类型
    var companyName: String? = null, // 公司名字


    var isOpenDoorCardExport: Boolean? = null, // 是否开启刷卡开门
    var cardNumberDataType: Int? = null, // 卡号输出格式
    var isOpenLiveDetection: Boolean? = null, // 是否开启活体检测
    var isDisableDevice: Boolean? = null, // 是否禁用设备
    var startDisableTime: String? = null, // 禁用开始时间
    var endDisableTime: String? = null, // 禁用结束时间
    var deviceCMType: Int? = null, // 设备类型（wifi，4g）
    var dataServerDomainName: String? = null, // 数据服务器域名


    var ipAddress: String? = null, // ip地址
    var gateWay: String? = null, // 网关
    var mask: String? = null, // 掩码
    var deviceIPType: Int? = null, // ip类型（自动获取,手动设置）
    var writeCardType: Int? = null, // 开门卡格式
    var advertisingSlogan: String? = null, // 广告语
    var isShowFullScreenAd: Boolean? = null, // 是否显示全屏广告
    var identificationMode: Int? = null, // 识别模式


    var ledTime: TimeBean? = null, // led灯补光时间
    var volumeProportion: String? = null,// 音量比例
    var fillLightMode: Int? = null, // 补光灯模式
    var verificationMode: Int? = null, // 验证模式
    var idCardIdentificationMode: Int? = null, // 证件识别模式
    var idCardModel: Int? = null, // 证件型号
    var updateServerDomainName: String? = null, // 升级服务器域名


    var isRefreshWebSocketInfo: Boolean? = null, // websocket提示信息更新
    var nonLivingVoiceRes: Int? = null,  // 非活体语音包
    var bodyTemperatureRange: String? = null,  // 体温范围
    var bodyTemperatureDetectMode: Int? = null,  // 体温检测模式
    var isOpenMaskDetection: Boolean? = null,  // 是否开启口罩检测
    var minFace: Int? = null,  // 最小人脸
    var calibrationMode: Int? = null,  // 校准模式
    var isLowBTCanPass: Boolean? = null,  // 低体温是否可以通行
    var isPlayBodyTemperature: Boolean? = null,  // 是否播报体温
    var homeLogoType: Int? = null,  // 首页logo类型
    var isRefreshHomeLogo: Boolean? = null,  // 是否刷新首页logo
    var temperatureUnit: Int? = null,  // 体温单位
)
