/*
 * Draws one animation frame per draw call: a rotating gradient arc inside arcRect, then a bitmap
 * that slides downward and jumps back up. Until init supplies arcRect, both steps return without
 * drawing. The gradient and the image rectangle are built on the first frame that has arcRect and
 * are kept afterwards. Rotation and image position advance on every call, so animation speed
 * follows how often draw runs.
 */
package com.dratalin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient

class SweepRingLoader : CanvasRenderer {

    var sweepGradient: SweepGradient? = null

    var arcRect: RectF? = null

    var imageRect: RectF? = null

    var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Pixel width of the rectangle the bitmap is scaled into, centered on the arc.
     */
    val bounds: Int = dpToPx(App.instance(), 400f)

    val smallSize: Int = dpToPx(App.instance(), 100f)

    val gapSize: Int = dpToPx(App.instance(), 6f)

    /**
     * Both hue values act as angles in drawArc: the arc starts at endHue (180°) and sweeps
     * startHue (120°).
     */
    val startHue: Float = 120f

    val endHue: Float = 180f

    var rotation: Float = 180f

    var rotationSpeed: Float = 8f

    var strokeWidth: Float = dpToPx(App.instance(), 12f).toFloat();

    var gradientColors: IntArray? = null

    val image: Bitmap =
        BitmapFactory.decodeResource(App.instance().resources, R.drawable.es)

    fun drawImage(canvas: Canvas) {
        if (arcRect == null) {
            return
        }
        if (imageRect == null) {
            val cx: Float = arcRect!!.left + (arcRect!!.right - arcRect!!.left) / 2
            val left: Float = cx - bounds / 2
            val right: Float = left + bounds
            val top: Float = arcRect!!.top + smallSize - dpToPx(App.instance(), 20f)
            val bottom: Float = top + image.height
            imageRect = RectF(left, top, right, bottom)
        } else {
            // Slide the image down each frame; once it nears the arc's bottom, move it back up.
            imageRect!!.top = imageRect!!.top + gapSize
            imageRect!!.bottom = imageRect!!.top + image.height
            // Wraps once less than smallSize remains between the image bottom and the arc bottom.
            if (arcRect!!.bottom - imageRect!!.bottom <= smallSize) {
                imageRect!!.top = arcRect!!.top + smallSize - dpToPx(App.instance(), 20f)
                imageRect!!.bottom = imageRect!!.top + image.height
            }
        }
        canvas.drawBitmap(image, null, imageRect!!, paint)
    }

    fun drawArc(canvas: Canvas) {
        if (arcRect == null) {
            return
        }
        val cx: Float = arcRect!!.left + (arcRect!!.right - arcRect!!.left) / 2
        val cy: Float = arcRect!!.top + (arcRect!!.bottom - arcRect!!.top) / 2
        if (sweepGradient == null) {
            // Positions are fractions of a full turn from 0°, so 0.5, about 0.667 and about 0.833
            // cover the arc's 180° to 300° span, fading from transparent.
            val startPos: Float = endHue / 360
            val centerPos: Float = (startHue / 2 + endHue) / 360
            val endPos: Float = (startHue + endHue) / 360
            val positions: FloatArray = floatArrayOf(startPos, centerPos, endPos)
            if (gradientColors == null) {
                gradientColors = intArrayOf(
                    Color.TRANSPARENT,
                    ColorHelper.getColor(App.instance(), R.color.bp),
                    ColorHelper.getColor(App.instance(), R.color.bo)
                )
            }
            sweepGradient = SweepGradient(cx, cy, gradientColors!!, positions)
        }
        paint.reset()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
        paint.strokeCap = Paint.Cap.ROUND
        paint.shader = sweepGradient
        canvas.save()
        // Keeps rotation below 360 plus rotationSpeed; with speed 8 and start 180, 364 becomes 4,
        // then 12.
        if (rotation > 360) {
            rotation -= 360f
        }
        rotation += rotationSpeed
        canvas.rotate(rotation, cx, cy)
        canvas.drawArc(arcRect!!, endHue, startHue, false, paint)
        canvas.restore()
    }

    override fun draw(canvas: Canvas) {
        drawArc(canvas)
        drawImage(canvas)
    }

    /**
     * Passing no gradientColors sets them to null, so drawArc falls back to the resource colors.
     */
    fun init(arcRect: RectF?, strokeWidth: Float = this.strokeWidth, gradientColors: IntArray? = null, rotationSpeed: Float = 8f) {
        this.arcRect = arcRect
        this.strokeWidth = strokeWidth
        this.gradientColors = gradientColors
        this.rotationSpeed = rotationSpeed
    }

    fun dpToPx(context: Context, dp: Float): Int {
        // Adding 0.5 rounds to nearest; 12dp at density 2.0 gives 24.5, truncated to 24.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

}
