/*
 * Screens observe liveDataAction: show sets 1, hide sets 2 and exitActivation sets 4. Setting
 * value requires the main thread, and observers see only the latest value.
 */
package com.dratalin

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * VerificationActivity 的界面动作：1 显示广告，2 隐藏广告，3 移除广告，4 激活完成
 */
class VerificationActViewModel : ViewModel() {

    val liveDataAction = MutableLiveData<Int>()

    /**
     * 全屏广告显示或隐藏
     */
    fun setShowFullScreenAD(show: Boolean) {
        liveDataAction.value = if (show) 1 else 2
    }

    /**
     * 退出激活界面（激活成功或跳过）
     */
    fun exitActivation() {
        liveDataAction.value = 4
    }
}
