/*
 * Receives either the loaded drawable or the failure, whose throwable may be null.
 */
package com.dratalin

import android.graphics.drawable.Drawable

interface DrawableLoadCallback {
    fun onLoadComplete(drawable: Drawable)

    fun onLoadFailed(throwable: Throwable?)
}
