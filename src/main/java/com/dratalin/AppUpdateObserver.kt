package com.dratalin

import android.database.ContentObserver
import android.os.Handler
import com.dratalin.repo.bean.AppUpdateInfo

/**
 * 自定义ContentObserver，内容变化时交给更新助手处理
 * @param info 应用更新信息
 * @param handler 用于分发变更回调的Handler
 */
class AppUpdateObserver(
    private val info: AppUpdateInfo,
    handler: Handler?,
) : ContentObserver(handler) {

    /**
     * 当监听的数据发生变化时调用
     * @param selfChange 表示是否由当前ContentObserver自身触发
     */
    override fun onChange(selfChange: Boolean) {
        // Every change notification, including self-triggered ones, is forwarded with the same
        // info captured at construction.
        super.onChange(selfChange)
        // 通知更新助手下载内容已变化
        UDiskUpdater.checkDownloadStatus(info)
    }
}
