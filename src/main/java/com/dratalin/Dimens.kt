/*
 * Pixel conversions that delegate to DimenUtils, plus a helper that switches a view's
 * focusability.
 */
package com.dratalin

import android.view.View

/** This many dp in pixels, by the system display density (see [DimenUtils.getDp]). */
val Int.dp: Int
    get() = DimenUtils.getDp(this)

fun getDp(number: Number): Int = DimenUtils.getDp(number)

typealias DensityUtils = DimenUtils

/**
 * A disabled view cannot take focus, so a text field can no longer be typed into, but it still
 * gets clicks. Enabling makes it focusable again.
 */
fun View.disableState(disable: Boolean) {
    isFocusable = !disable
    isFocusableInTouchMode = !disable
    if (disable) clearFocus()
}

/**
 * Gives Java callers the name disableStateOf, because the extension above compiles to the same
 * static signature.
 */
@JvmName("disableStateOf")
fun disableState(view: View, disable: Boolean) = view.disableState(disable)
