/*
 * A ConstraintLayout that paints a grid background through GridBackgroundDrawer after its own
 * drawing and forwards each size change to the drawer, so the drawer receives the layout's current
 * width and height.
 */
package com.dratalin.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.dratalin.GridBackgroundDrawer

class GridBgConstraintLayout(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    private val gridBackgroundDrawer = GridBackgroundDrawer(context)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        gridBackgroundDrawer.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        gridBackgroundDrawer.onSizeChanged(w, h)
    }
}
