package com.dratalin

/**
 * 按键音：与 [TonePlayer] 是同一个类
 */
typealias ToneGeneratorHelper = TonePlayer
