/*
 * Take the context first and pass it, with a string resource or text, on unchanged; longToast uses
 * the long variant.
 */
package com.dratalin

import android.content.Context
import androidx.annotation.StringRes

// toast(context, ..) 形式的调用，转给 Toasts.kt 的扩展函数

fun toast(context: Context, @StringRes sId: Int) = context.toast(sId)

fun toast(context: Context, s: CharSequence) = context.toast(s)

fun longToast(context: Context, s: CharSequence) = context.longToast(s)
