/*
 * A View that draws nothing of its own. Both drawing and size changes go to a GridBackgroundDrawer
 * created with the view's context.
 */
package com.dratalin

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

open class OverlayView(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    protected val drawer = GridBackgroundDrawer(context)

    override fun onDraw(canvas: Canvas) {
        // The superclass draws first, so the grid is painted over the default view drawing.
        super.onDraw(canvas)
        drawer.onDraw(canvas)
    }

    protected override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // Only the new width and height reach the drawer, and the old size is dropped.
        drawer.onSizeChanged(width, height)
    }
}
