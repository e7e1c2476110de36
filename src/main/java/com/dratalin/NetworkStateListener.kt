package com.dratalin

/**
 * 网络状态监听：BackgroundService 注册的 NetworkCallback，即 DeviceConnectManager
 */
typealias NetworkStateListener = DeviceConnectManager
