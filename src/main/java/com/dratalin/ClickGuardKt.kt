/*
 * Throttles clicks through one shared top-level timestamp, which is updated only when a click is
 * not a double click.
 */
package com.dratalin

import kotlin.math.abs

var mLastClickTime = 0L

// 距上次记录的点击不超过 intervalMillis 时返回 true，否则记录本次点击时间
fun isDoubleClick(intervalMillis: Long = 500): Boolean {
    return if (abs(System.currentTimeMillis() - mLastClickTime) <= intervalMillis) true
    else {
        mLastClickTime = System.currentTimeMillis()
        false
    }
}
