/*
 * Draws the outlines of cached rectangles as 2dp anti-aliased strokes in a single colour.
 * refreshData and clearData replace or empty the cache, but neither calls invalidate, so the
 * caller must request a redraw to see the change.
 */
package com.dratalin.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.dratalin.ColorHelper
import com.dratalin.R
import com.dratalin.dp

/**
 * 捕获画面上绘制矩形
 */
class RectangleView constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val mPaint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

    init {
        mPaint.color = ColorHelper.getColor(context, R.color.a3)
        mPaint.strokeWidth = 2.dp.toFloat()
        mPaint.style = Paint.Style.STROKE
    }

    /**
     * 缓存数据
     */
    private val rects = ArrayList<Rect>()

    /**
     * 刷新数据
     */
    fun refreshData(list: java.util.ArrayList<Rect>) {
        rects.clear()
        rects.addAll(list)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        rects.forEach { rect ->
            canvas?.drawRect(rect, mPaint)
        }
    }

    /**
     * 清空数据
     */
    fun clearData(): Boolean {
        // Returns whether anything was removed, so the caller can skip a redraw when the list was
        // already empty.
        if (rects.isNotEmpty()) {
            rects.clear()
            return true
        }
        return false
    }
}
