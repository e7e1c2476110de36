/*
 * Scrolls one line of text sideways without end. A TextView runs its marquee only while it is
 * selected, so setContent and continueRoll select the view and stopRoll deselects it.
 */
package com.dratalin.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 单行横向滚动的广告语
 */
class MarqueeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    init {
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.MARQUEE
        // -1 repeats the marquee indefinitely.
        marqueeRepeatLimit = -1
        setHorizontallyScrolling(true)
    }

    fun setContent(content: String?) {
        text = content ?: ""
        continueRoll()
    }

    /**
     * 继续滚动
     */
    fun continueRoll() {
        isSelected = true
    }

    /**
     * 停止滚动
     */
    fun stopRoll() {
        isSelected = false
    }
}
