/*
 * Shows short or long toasts from a Context or a Fragment, given either a string resource id or
 * text, and the Toasts object forwards to these extensions for callers who prefer static-style
 * calls. Fragment versions go through the fragment's activity, so they show nothing and return
 * null while the fragment is detached.
 */
package com.dratalin

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/**
 * Overloads share one JVM name and are told apart by their parameter types.
 */
@JvmName("longToast")
fun Context.longToast(@StringRes sId: Int)= Toast.makeText(this, sId, Toast.LENGTH_LONG).show()

@JvmName("toast")
fun Context.toast(@StringRes sId: Int) = Toast.makeText(this, sId, Toast.LENGTH_SHORT).show()

@JvmName("longToast")
fun Context.longToast(s: CharSequence) = Toast.makeText(this, s, Toast.LENGTH_LONG).show()

@JvmName("toast")
fun Context.toast(s: CharSequence) = Toast.makeText(this, s, Toast.LENGTH_SHORT).show()

/**
 * The safe call on activity skips the toast when the fragment has no host.
 */
@JvmName("longToast")
fun Fragment.longToast(@StringRes sId: Int) = activity?.longToast(sId)

@JvmName("toast")
fun Fragment.toast(@StringRes sId: Int) = activity?.toast(sId)

@JvmName("longToast")
fun Fragment.longToast(s: CharSequence) = activity?.longToast(s)

@JvmName("toast")
fun Fragment.toast(s: CharSequence) = activity?.toast(s)

/**
 * 功能描述：以 Toasts.toast(..) 形式调用上面的扩展函数
 */
object Toasts {
    fun toast(context: Context, @StringRes sId: Int) = context.toast(sId)

    fun toast(context: Context, s: CharSequence) = context.toast(s)

    fun longToast(context: Context, @StringRes sId: Int) = context.longToast(sId)

    fun longToast(context: Context, s: CharSequence) = context.longToast(s)

    // Inherits the detached-fragment behavior, showing nothing while there is no activity.
    fun toast(fragment: Fragment, @StringRes sId: Int) = fragment.toast(sId)

    fun toast(fragment: Fragment, s: CharSequence) = fragment.toast(s)

    fun longToast(fragment: Fragment, @StringRes sId: Int) = fragment.longToast(sId)

    fun longToast(fragment: Fragment, s: CharSequence) = fragment.longToast(s)
}
