/*
 * Android's compressToJpeg throws IllegalArgumentException for a quality outside 0 to 100 or a
 * rectangle not inside the image, and also encodes YUY2; this returns false for those qualities
 * and formats and does not check the rectangle.
 */
package standin.camera

import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.awt.image.BufferedImage
import java.io.OutputStream
import javax.imageio.IIOImage
import javax.imageio.ImageIO
import javax.imageio.ImageWriteParam

/**
 * Stands in for the native JPEG encoder behind android.graphics.YuvImage.compressToJpeg, which the
 * Robolectric host lacks (it returns false and writes nothing), so that camera frames (NV21) can be
 * turned into JPEG pictures: the rectangle of the NV21 image is converted to RGB and written with
 * javax.imageio at the given quality (0 to 100).
 */
@Implements(YuvImage::class)
class ShadowJpegYuvImage {

    @RealObject
    private lateinit var realImage: YuvImage

    @Implementation
    fun compressToJpeg(rectangle: Rect, quality: Int, stream: OutputStream): Boolean {
        if (realImage.yuvFormat != ImageFormat.NV21 || quality !in 0..100 || rectangle.isEmpty) return false
        val data = realImage.yuvData
        val width = realImage.width
        val frameSize = width * realImage.height
        val image = BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB)
        for (y in rectangle.top until rectangle.bottom) {
            for (x in rectangle.left until rectangle.right) {
                val c = (data[y * width + x].toInt() and 0xff) - 16
                val i = frameSize + (y / 2) * width + (x and 1.inv())
                val v = (data[i].toInt() and 0xff) - 128
                val u = (data[i + 1].toInt() and 0xff) - 128
                val r = ((298 * c + 409 * v + 128) shr 8).coerceIn(0, 255)
                val g = ((298 * c - 100 * u - 208 * v + 128) shr 8).coerceIn(0, 255)
                val b = ((298 * c + 516 * u + 128) shr 8).coerceIn(0, 255)
                image.setRGB(x - rectangle.left, y - rectangle.top, (r shl 16) or (g shl 8) or b)
            }
        }
        val writer = ImageIO.getImageWritersByFormatName("jpeg").next()
        try {
            ImageIO.createImageOutputStream(stream).use { output ->
                writer.output = output
                val param = writer.defaultWriteParam
                param.compressionMode = ImageWriteParam.MODE_EXPLICIT
                param.compressionQuality = quality / 100f
                writer.write(null, IIOImage(image, null, null), param)
            }
        } finally {
            writer.dispose()
        }
        return true
    }
}
