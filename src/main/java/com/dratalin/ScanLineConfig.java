/*
 * Each draw paints the line at lineTop and then moves it down by scanSpeed. Once the line would
 * overflow rect, it wraps back to the top of rect.
 */
package com.dratalin;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import org.jetbrains.annotations.NotNull;

/**
 * 扫描线：在 rect 区域内自上而下循环移动的一条渐变线，由 DrawScanLineHelper 每 mScanVelocity 毫秒画一帧。
 */
public class ScanLineConfig implements CanvasRenderer {

    /** 两帧之间的间隔（毫秒） */
    public int mScanVelocity = 20;

    /** 每帧移动的像素 */
    private int scanSpeed = 5;

    private Rect rect = new Rect();

    private int lineTop = -1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public int getScanSpeed() {
        return scanSpeed;
    }

    public void setScanSpeed(int scanSpeed) {
        this.scanSpeed = scanSpeed;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
        lineTop = -1;
    }

    @Override
    public void draw(@NotNull Canvas canvas) {
        if (rect == null || rect.isEmpty()) {
            return;
        }
        int lineHeight = Math.max(rect.height() / 10, 1);
        // With top 0 and bottom 200, a lineTop of 185 would end at 205, so it wraps back to 0.
        if (lineTop < rect.top || lineTop + lineHeight > rect.bottom) {
            lineTop = rect.top;
        }
        // The shader is rebuilt each frame because its coordinates follow the moving line.
        paint.setShader(new LinearGradient(0, lineTop, 0, lineTop + lineHeight,
                Color.TRANSPARENT, Color.argb(200, 0, 200, 255), Shader.TileMode.CLAMP));
        canvas.drawRect(rect.left, lineTop, rect.right, lineTop + lineHeight, paint);
        lineTop += scanSpeed;
    }
}
