/*
 * Chroma planes are sized as width / 2 by height / 2, rounded down, where libyuv rounds half sizes
 * up. For example, a 3x3 NV21 frame gives 2 chroma samples here but 4 in libyuv, so frames of odd
 * width or height lay out U and V differently.
 */
package standin.yuv;

import com.dratalin.tools.JNIYuvUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the natives of com.dratalin.tools.JNIYuvUtils (library {@code yuv-util}, libyuv) under
 * Robolectric, in plain Java: the NV21 to I420 conversion and the scale, rotate and mirror of an I420
 * frame that the live stream calls.
 */
@Implements(JNIYuvUtils.class)
public class ShadowJNIYuvUtils {

    /** The library is not loaded. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** NV21 (Y plane, then V and U interleaved) to I420 (Y, U, V planes). */
    @Implementation
    public static void convertNV21ToI420(byte[] sourceImage, byte[] dstImage, int width, int height) {
        int ySize = width * height;
        int quarter = ySize / 4;
        System.arraycopy(sourceImage, 0, dstImage, 0, ySize);
        for (int i = 0; i < quarter; i++) {
            dstImage[ySize + quarter + i] = sourceImage[ySize + 2 * i];
            dstImage[ySize + i] = sourceImage[ySize + 2 * i + 1];
        }
    }

    /**
     * Scales the I420 frame to dstWidth x dstHeight (nearest sample), rotates it clockwise by mode
     * degrees (0, 90, 180 or 270; 90 and 270 swap the width and height) and mirrors it left to right
     * when asked.
     */
    @Implementation
    public static void compressI420(byte[] src, int srcWidth, int srcHeight, byte[] dst, int dstWidth, int dstHeight,
            int mode, boolean mirror) {
        // After wrapping into 0 to 359, any angle other than 90, 180 or 270 takes the unrotated
        // path. For example, 45 is treated as 0.
        int rotation = ((mode % 360) + 360) % 360;
        int srcY = srcWidth * srcHeight;
        int dstY = dstWidth * dstHeight;
        plane(src, 0, srcWidth, srcHeight, dst, 0, dstWidth, dstHeight, rotation, mirror);
        int srcC = (srcWidth / 2) * (srcHeight / 2);
        int dstC = (dstWidth / 2) * (dstHeight / 2);
        plane(src, srcY, srcWidth / 2, srcHeight / 2, dst, dstY, dstWidth / 2, dstHeight / 2, rotation, mirror);
        plane(src, srcY + srcC, srcWidth / 2, srcHeight / 2, dst, dstY + dstC, dstWidth / 2, dstHeight / 2, rotation, mirror);
    }

    /** One plane: each output sample is looked up through the mirror, the rotation and the scale. */
    private static void plane(byte[] src, int srcOffset, int srcWidth, int srcHeight, byte[] dst, int dstOffset,
            int width, int height, int rotation, boolean mirror) {
        boolean swap = rotation == 90 || rotation == 270;
        int outWidth = swap ? height : width;
        int outHeight = swap ? width : height;
        for (int oy = 0; oy < outHeight; oy++) {
            for (int ox = 0; ox < outWidth; ox++) {
                int mx = mirror ? outWidth - 1 - ox : ox;
                // (x, y) in the scaled, unrotated frame of width x height
                int x;
                int y;
                switch (rotation) {
                    case 90:
                        x = oy;
                        y = height - 1 - mx;
                        break;
                    case 180:
                        x = width - 1 - mx;
                        y = height - 1 - oy;
                        break;
                    case 270:
                        x = width - 1 - oy;
                        y = mx;
                        break;
                    default:
                        x = mx;
                        y = oy;
                        break;
                }
                int sx = x * srcWidth / width;
                int sy = y * srcHeight / height;
                dst[dstOffset + oy * outWidth + ox] = src[srcOffset + sy * srcWidth + sx];
            }
        }
    }
}
