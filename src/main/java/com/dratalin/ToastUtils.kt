/*
 * Both aliases name the same type, so either may be used.
 */
package com.dratalin

/** [Toasts] under the names the settings screens call it by. */
typealias ToastUtils = Toasts

typealias ToastUtil = Toasts
