/*
 * Turns text into a black-and-white QR code Bitmap of the requested size through ZXing's
 * QRCodeWriter.
 */
package com.dratalin

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

object QrCodeGenerator {

    /**
     * 生成二维码图片，内容为空或编码失败时返回 null
     */
    fun createQRImage(content: String, width: Int, height: Int): Bitmap? {
        if (content.isEmpty() || width <= 0 || height <= 0) {
            return null
        }
        return try {
            // UTF-8 lets non-ASCII text be encoded; margin 1 keeps a one-module quiet zone instead
            // of the wider default.
            val hints = mapOf(EncodeHintType.CHARACTER_SET to "utf-8", EncodeHintType.MARGIN to 1)
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    // Pixels are stored row by row, so with width 100 the point x 3, y 2 lands at
                    // index 203.
                    pixels[y * width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            Logger.logError("二维码生成失败: ${e.message}")
            null
        }
    }
}
