package com.dratalin

/** U盘人脸导入助手（ImportFaceFromUsbCoroutine、FaceDownloadCallback 用的名字） */
typealias ImportFaceHelper = UsbFaceImporter
