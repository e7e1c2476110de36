/*
 * Darkens everything except a centred circle. Each size change rebuilds one path that holds the
 * whole view rectangle plus the circle's oval, and onDraw fills that path. Other code can read
 * mArcRect to locate the hole, because the same RectF is updated in place rather than replaced.
 */
package com.dratalin.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 盖在预览上的遮罩，只在中间留一个圆形区域；mArcRect 为该圆的外接矩形，随尺寸变化更新（同一个对象）。
 */
class CircularMaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    val mArcRect = RectF()

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(230, 0, 0, 0) }

    private val mPath = Path()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The radius is 40% of the shorter side. For example, 1080×1920 gives 432, so the
        // rectangle spans 108..972 across and 528..1392 down.
        val radius = Math.min(w, h) * 0.4f
        mArcRect.set(w / 2f - radius, h / 2f - radius, w / 2f + radius, h / 2f + radius)
        // Resetting first keeps the shapes from an earlier size out of the path.
        mPath.reset()
        // With EVEN_ODD, the area covered by both shapes stays unfilled, so the circle shows
        // through. Both shapes are clockwise, so the default winding rule would fill it.
        mPath.fillType = Path.FillType.EVEN_ODD
        mPath.addRect(0f, 0f, w.toFloat(), h.toFloat(), Path.Direction.CW)
        mPath.addOval(mArcRect, Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(mPath, mPaint)
    }
}
