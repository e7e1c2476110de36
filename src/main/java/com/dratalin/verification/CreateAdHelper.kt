/*
 * Builds a new ADHelper on each call of this function value.
 */
package com.dratalin.verification

import com.dratalin.ADHelper

/**
 * 创建广告助手
 */
internal val CreateAdHelper = fun(): ADHelper {
    return ADHelper()
}
