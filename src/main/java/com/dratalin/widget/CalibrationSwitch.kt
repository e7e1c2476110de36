/*
 * Wraps SwitchCompat so that callers receive only the new checked state. Code can also set that
 * state with or without the thumb animation.
 */
package com.dratalin.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/**
 * 体温校准开关：用户切换时回调开关状态
 */
class CalibrationSwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : SwitchCompat(context, attrs) {

    private var mListener: ((Boolean) -> Unit)? = null

    init {
        // The platform listener is installed once for the view's life. A later
        // setOnCheckedChangeListener only swaps the lambda, and changes made before any lambda is
        // set are dropped.
        super.setOnCheckedChangeListener { _, isChecked -> mListener?.invoke(isChecked) }
    }

    fun setOnCheckedChangeListener(listener: (Boolean) -> Unit) {
        mListener = listener
    }

    /**
     * 设置开关状态，animate 为 false 时直接跳到目标状态
     */
    fun changeStatus(isChecked: Boolean, animate: Boolean) {
        // Setting isChecked fires the forwarding listener too, so programmatic changes reach the
        // lambda, but only when the state actually differs.
        this.isChecked = isChecked
        // Skips the running drawable transition, so the thumb lands at once.
        if (!animate) jumpDrawablesToCurrentState()
    }
}
