/*
 * Draws a grid of 1dp stroke lines over a view's area. onSizeChanged must run before onDraw draws
 * anything: it fills two arrays of x0,y0,x1,y1 groups, one group per line, and onDraw passes both
 * to Canvas.drawLines with the shared paint.
 */
package com.dratalin

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.ColorRes

class GridBackgroundDrawer(context: Context, @ColorRes private var colorRes: Int = R.color.a8) {

    private val paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

    init {
        paint.style = Paint.Style.STROKE
        paint.color = ColorHelper.getColor(context, colorRes)
        paint.strokeWidth = DensityUtils.getDp(1).toFloat()
    }

    /**
     * Cells are square, 35dp on each side.
     */
    private var cellWidth = DensityUtils.getDp(35)
    private var cellHeight = cellWidth
    private var horizontalLines: FloatArray? = null
    private var verticalLines: FloatArray? = null

    fun onDraw(canvas: Canvas?) {
        val horizontalLines = horizontalLines
        val verticalLines = verticalLines
        // Nothing is drawn until onSizeChanged has built both arrays.
        if (horizontalLines == null || verticalLines == null) return
        canvas?.drawLines(verticalLines, paint)
        canvas?.drawLines(horizontalLines, paint)
    }

    fun onSizeChanged(width: Int, height: Int) {
        // Integer division counts only full cells; with 35-pixel cells, a width of 100 gives 2
        // vertical lines, at 35 and 70, and none at the left edge.
        val cellX = width / cellWidth
        val cellY = height / cellHeight
        // Four floats per line: one horizontal line below each full row, spanning the whole width
        // at that row's bottom edge.
        val horizontalLines = FloatArray(cellY * 4)
        this.horizontalLines = horizontalLines
        for (i in 0 until cellY) {
            val num = i + 1.0f
            horizontalLines[i * 4] = 0.0f
            horizontalLines[i * 4 + 1] = num * cellHeight
            horizontalLines[i * 4 + 2] = width.toFloat()
            horizontalLines[i * 4 + 3] = num * cellHeight
        }
        val verticalLines = FloatArray(cellX * 4)
        this.verticalLines = verticalLines
        for (i in 0 until cellX) {
            val num2 = i + 1.0f
            verticalLines[i * 4] = num2 * cellWidth
            verticalLines[i * 4 + 1] = 0.0f
            verticalLines[i * 4 + 2] = num2 * cellWidth
            verticalLines[i * 4 + 3] = height.toFloat()
        }
    }

}
