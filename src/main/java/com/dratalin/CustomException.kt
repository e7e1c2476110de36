package com.dratalin

/**
 * 主动上报给 Bugly 的异常（非崩溃），只带说明文字
 */
class CustomException(message: String) : Exception(message)
