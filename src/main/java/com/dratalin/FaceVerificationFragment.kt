package com.dratalin

/**
 * 识别界面样式 3（布局 cp），即 VerificationThreeFragment
 */
typealias FaceVerificationFragment = VerificationThreeFragment
