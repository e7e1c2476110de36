package com.dratalin

import android.graphics.Bitmap

/**
 * Every handler defaults to doing nothing, so a subclass overrides only the events it needs.
 */
interface DisplayCallback {
    /**
     * 设备联网状态发生变化
     * @param isConnected 是否联网
     */
    open fun networkStatusChange(isConnected: Boolean) {}

    /**
     * 更新时间
     */
    open fun updateTime(time: Long) {}

    /**
     * 访客申请的二维码
     */
    open fun visitorsApplyForQRCode(bitmap: Bitmap?) {}

    /**
     * 广告标语
     */
    open fun updateAdvertisingSlogan(slogan: String?) {}

    /**
     * 更新logo
     * @param type logo类型
     */
    open fun refreshLogo(type: Int, url: String? = null) {}
}
