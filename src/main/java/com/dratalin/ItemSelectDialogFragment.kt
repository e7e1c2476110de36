package com.dratalin

/** 通讯地址行（WebSocket 端口与路径）的对话框，SettingFragment 用的名字 */
typealias ItemSelectDialogFragment = WebSocketAddressDialog
