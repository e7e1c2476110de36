package com.dratalin

/**
 * 人脸检测距离等设置：即 LivenessController。
 */
typealias FaceDetectConfig = LivenessController
