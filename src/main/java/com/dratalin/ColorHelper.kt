/*
 * Thin wrappers over ContextCompat, so colours and drawables resolve against the context's theme
 * on every API level. The two typealiases expose the same object under other names.
 */
package com.dratalin

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * Colours and drawables of the app's resources, read through the given context's theme.
 */
object ColorHelper {

    fun getColor(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)

    fun getDrawable(context: Context, @DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(context, id)
}

typealias ColorResolver = ColorHelper

typealias DrawableResolver = ColorHelper
