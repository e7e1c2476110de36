package com.dratalin

/**
 * FacePassDetector 中人证识别的实现，即 FacePassIdCardRecognizer
 */
typealias FacePassIDCardRecognizeImpl = FacePassIdCardRecognizer
