package com.dratalin

/**
 * 人证识别接口的另一个名字（FacePassIdCardRecognizer 用它），与 IdCardEnrollRecognizer 为同一接口
 */
typealias IdCardRecognizer = IdCardEnrollRecognizer

/**
 * IdCardEnrollRecognizer 中的证件信息即读卡得到的 IdCardInfo
 */
typealias IdCardData = IdCardInfo
