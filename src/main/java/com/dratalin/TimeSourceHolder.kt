/*
 * Global mutable slot for a TimeSource, null until something assigns one.
 */
package com.dratalin

object TimeSourceHolder {

    @JvmStatic
    var timeSource: TimeSource? = null
}
