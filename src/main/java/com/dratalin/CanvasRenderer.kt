package com.dratalin

import android.graphics.Canvas

/**
 * 定义自定义渲染器的接口。
 * 实现该接口的类负责在给定的画布上绘制内容。
 * CanvasRenderer 接口定义了一个draw方法，它接受一个Canvas对象作为参数。
 * 实现该接口的类需要实现draw方法，并在其中自定义绘制逻辑。这样，您可以创建不同的实现类，根据需要在画布上绘制各种内容
 */
interface CanvasRenderer {
    /**
     * 在给定的画布上绘制渲染内容。
     * @param canvas 要绘制的画布
     */
    fun draw(canvas: Canvas)
}
