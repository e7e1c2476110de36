/*
 * Static wrappers around native image routines that convert or resize frames between the YUV
 * layouts I420, NV21 and NV12, and write I420 into a Bitmap.
 */
package com.dratalin.tools;

import android.graphics.Bitmap;

public class JNIYuvUtils {
    static {
        // This runs once, when the class is initialised; if the library cannot be loaded, an
        // UnsatisfiedLinkError is thrown.
        System.loadLibrary("yuv-util");
    }

    public static native void compressI420(byte[] src, int srcWidth, int srcHeight, byte[] dst, int dstWidth, int dstHeight, int mode, boolean mirror);

    public static native void convertNV21ToI420(byte[] sourceImage, byte[] dstImage, int width, int height);

    public static native void convertI420ToBitmap(byte[] i420Image, Bitmap bitmap, int width, int height);

    public static native void convertI420ToNV12(byte[] input, byte[] output, int width, int height);
}
