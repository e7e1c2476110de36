package com.dratalin

import androidx.lifecycle.ViewModelProvider

/**
 * 语音设置页面的 ViewModel 工厂：按类的无参构造创建
 */
class VoiceViewModelFactory : ViewModelProvider.NewInstanceFactory()
