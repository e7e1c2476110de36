/*
 * testPublicNet runs the repository check in viewModelScope and posts one AppResponse. A thrown
 * exception becomes a response that carries its message.
 */
package com.dratalin

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dratalin.repo.AppRepo
import com.dratalin.repo.bean.AppResponse
import com.dratalin.repo.bean.SettingConfig
import kotlinx.coroutines.launch

/**
 * 设置页面共享的 ViewModel：收集本次设置中改动的配置 [mSettingConfig]，
 * SettingActivity 停止时把它发布到 [SettingConfigHolder]。
 */
class SettingViewModel : ViewModel() {

    // 本次设置中改动过的配置，未改动的字段为 null
    var mSettingConfig: SettingConfig = SettingConfig()

    // 外网访问测试结果
    val liveDataTestPublicNet = MutableLiveData<AppResponse<Any?>>()

    // 需要刷新语音数据
    val liveDataRefreshVoice = MutableLiveData<Boolean>()

    // 美颜开关在美颜设置页中改变后的状态
    val liveDataBeautyStatus = MutableLiveData<Boolean>()

    /**
     * Created on the first testPublicNet call.
     */
    private val mAppRepo by lazy { AppRepo() }

    /**
     * 测试外网访问权限，失败时把异常信息作为结果消息
     */
    fun testPublicNet() {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so setting value directly is allowed
            // here.
            liveDataTestPublicNet.value = try {
                mAppRepo.testPublicNet()
            } catch (e: Exception) {
                // R.string.rx is used only when the exception has no message.
                AppResponse(msg = e.message ?: App.instance().getString(R.string.rx))
            }
        }
    }

    companion object {
        val instance: Companion
            get() = this

        // 从设置页面以外（WebSocket、TCP、对话框）推送的设置变更
        @JvmField
        val liveDataUpdateSetting: MutableLiveData<SettingConfig>? = MutableLiveData()

        /**
         * Returns the same object as the field, for callers that use a getter.
         */
        fun getLiveDataUpdateSetting(): MutableLiveData<SettingConfig>? = liveDataUpdateSetting
    }
}
