/*
 * Both names refer to one LiveData object, so a value posted through either name reaches every
 * observer.
 */
package com.dratalin

import androidx.lifecycle.MutableLiveData
import com.dratalin.repo.bean.SettingConfig

/**
 * SettingActivity 停止时发布的设置快照，识别界面观察它来应用改动：
 * 与 [BaseVerificationFragment.mSettingConfigLiveData] 是同一个 LiveData。
 */
object SettingConfigHolder {
    @JvmField
    val mSettingConfigLiveData: MutableLiveData<SettingConfig> = BaseVerificationFragment.mSettingConfigLiveData
}
