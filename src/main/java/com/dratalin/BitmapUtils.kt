/*
 * Converts camera NV21 frames and Bitmaps into JPEG bytes, Base64 strings and files, and turns
 * Base64 or raw pixel buffers back into Bitmaps. NV21 data goes through rotateNV21 and then
 * compressNV21ToJpeg, which yuvToBase64 and saveYUNToFile build on. Bitmaps go through
 * compressBitmap, which bitmapToString and saveBitmapToFile use. Both JPEG paths share the same
 * size cap: re-encode at 5 points lower quality while the output exceeds maxKb. Everything sits in
 * a stateless companion object. Methods with nullable input return null, an empty string or false,
 * or do nothing, instead of throwing.
 */
package com.dratalin

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.util.Base64
import android.util.Log

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

class BitmapUtils {

    companion object {

        /**
         * 按相机方向（整数角度）旋转，调用处传的是 CameraConfig 的 Int 方向
         */
        @JvmStatic
        fun rotateBitmap(bitmap: Bitmap?, rotation: Int, scaleX: Float = 1f, scaleY: Float = 1f): Bitmap? =
            rotateBitmap(bitmap, rotation.toFloat(), scaleX, scaleY)

        /**
         * 根据角度旋转
         */
        @JvmStatic
        fun rotateBitmap(
            bitmap: Bitmap?, rotation: Float = 0f, scaleX: Float = 1f, scaleY: Float = 1f
        ): Bitmap? {
            if (null == bitmap) {
                return null
            }
            // With no rotation and unit scale the input Bitmap itself is returned, so the caller
            // may get back the very object it passed in.
            if (rotation == 0f && scaleX == 1f && scaleY == 1f) {
                return bitmap
            }
            val matrix = Matrix()
            // postScale after postRotate scales the already-rotated image, so a negative scaleX
            // mirrors the result horizontally in output coordinates.
            matrix.postRotate(rotation)
            if (scaleX != 1f || scaleY != 1f) {
                matrix.postScale(scaleX, scaleY)
            }
            // createBitmap with a matrix sizes the result to the transformed bounds: a 640x480
            // bitmap turned 90 degrees comes back as 480x640. Passing true for the filter flag
            // smooths the resampling.
            return Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
            )
        }

        /**
         * 将 Base64 字符串转为 Bitmap，空白时返回 null
         */
        @JvmStatic
        fun base64ToBitmap(strBase64: String?): Bitmap? =
            if (strBase64.isNullOrBlank()) {
                null
            } else {
                // Malformed Base64 makes decode throw IllegalArgumentException, which is not
                // caught here. Bytes that are not a decodable image make decodeByteArray return
                // null.
                val decodedString = Base64.decode(strBase64, Base64.DEFAULT)

                // 解码 byte[] 为 Bitmap
                BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
            }

        /**
         * 生成bitmap
         *
         * @param width  图片宽
         * @param height 图片高
         */
        @JvmStatic
        fun bufferToBitmap(
            buffer: ByteBuffer? = null,
            width: Int,
            height: Int,
            rotation: Float = 0f,
            scaleX: Float = 1f,
            scaleY: Float = 1f
        ): Bitmap? {
            if (null == buffer) {
                return null
            }
            // The buffer must hold at least width*height*4 bytes of RGBA pixels from its current
            // position, otherwise copyPixelsFromBuffer throws.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.copyPixelsFromBuffer(buffer)
            // Scaling is applied only together with a non-zero rotation: rotation 0 with scaleX 2
            // returns the unscaled bitmap.
            return if (rotation != 0f) {
                rotateBitmap(bitmap, rotation, scaleX, scaleY)
            } else {
                bitmap
            }
        }

        /**
         * 将 NV21 [data] 压缩为 JPEG 写入 [out]。
         *
         * @param rotation 旋转角度，可传 90/180/270
         * @param maxKb    目标最大 KB，0=不限制；超限则循环降质（最低质量 5），仅对 ByteArrayOutputStream 生效
         */
        @JvmStatic
        fun compressNV21ToJpeg(
            data: ByteArray?,
            out: OutputStream,
            width: Int,
            height: Int,
            rotation: Int = 0,
            quality: Int = 50,
            maxKb: Long = 0
        ) {
            if (null == data) {
                return
            }
            try {
                // mData stays the caller's array when no rotation is requested. For rotation > 0
                // it is a fresh array of the same size, so the input frame is never modified.
                var mData = data
                // 有旋转 才进行 数据旋转
                if (rotation > 0) {
                    mData = ByteArray(data.size)
                    rotateNV21(data, width, height, rotation, mData)
                }
                // 计算实际的宽和高
                val actualWidth = if (rotation == 90 || rotation == 270) height else width
                val actualHeight = if (rotation == 90 || rotation == 270) width else height
                val yuvImage = YuvImage(mData, ImageFormat.NV21, actualWidth, actualHeight, null)
                val rect = Rect(0, 0, actualWidth, actualHeight)
                // 先按原质量写入；out 不是 ByteArrayOutputStream（无法判断数据大小）时直接结束
                var finalQuality = quality
                yuvImage.compressToJpeg(rect, finalQuality, out)
                if (out !is ByteArrayOutputStream) return
                // 循环降低质量确保图片数据小于 maxKb 大小
                while (maxKb > 0 && finalQuality > 5 && out.toByteArray().size / 1024 > maxKb) {
                    // 重置流
                    out.reset()
                    // The size check counts whole kilobytes by integer division, so 103,000 bytes
                    // counts as 100 KB and passes a maxKb of 100. Each pass lowers quality by 5,
                    // e.g. 50, 45, 40 and so on, until the output fits or quality is no longer
                    // above 5.
                    finalQuality -= 5
                    yuvImage.compressToJpeg(rect, finalQuality, out)
                }
            } catch (e: Exception) {
                // Any exception, such as an index error from a width and height that do not match
                // data, is only printed. Callers see no error, just whatever bytes reached out.
                e.printStackTrace()
            }
        }

        /**
         * 按 [rotation]（90/180/270）旋转 NV21 数据，结果写入 [output]
         */
        @JvmStatic
        fun rotateNV21(input: ByteArray, width: Int, height: Int, rotation: Int, output: ByteArray) {
            // frameSize is the length of the Y plane; the interleaved VU plane starts right after
            // it, so output must be at least frameSize * 3 / 2 bytes.
            val frameSize = width * height
            // Any rotation other than 90, 180 or 270 leaves swap and flip false and copies the
            // frame unchanged.
            val swap = rotation == 90 || rotation == 270
            val flip = rotation == 180 || rotation == 270
            val outWidth = if (swap) height else width
            val outHeight = if (swap) width else height
            // When swap is true outHeight equals width, so xOffset is 0 and yOffset is height-1.
            // For 90 degrees, output (row, col) then reads source x=row, y=height-1-col: in a 4x2
            // frame, output (0,0) takes source (0,1).
            val xOffset = (width - outHeight) shr 1
            val yOffset = ((outWidth + height) shr 1) - 1
            for (row in 0 until outHeight) {
                for (col in 0 until outWidth) {
                    var srcX = if (swap) row + xOffset else col
                    var srcY = if (swap) -col + yOffset else row
                    // The flip mirrors both axes. 180 degrees maps (row, col) to source
                    // (width-1-col, height-1-row), and 270 degrees turns the 90-degree mapping
                    // into x=width-1-row, y=col.
                    if (flip) {
                        srcX = width - srcX - 1
                        srcY = height - srcY - 1
                    }
                    output[row * outWidth + col] = input[srcY * width + srcX]
                    // 每 2x2 像素拷贝一组 VU
                    if (col and 1 == 0 && row and 1 == 0) {
                        // Each chroma row is outWidth bytes holding outWidth/2 VU pairs, so an
                        // even col is already the byte offset of its pair; the same holds for srcX
                        // on the source side.
                        val uvOut = (row shr 1) * outWidth + frameSize + col
                        var uvIn = (srcY shr 1) * width + frameSize + srcX
                        // Under flip, an even output column maps to an odd srcX when width is
                        // even, so stepping back one byte lands on the V of that pair. Example:
                        // width 4, col 0 at 180 degrees gives srcX 3, and uvIn offset 2 within the
                        // chroma row.
                        if (flip) {
                            uvIn--
                        }
                        output[uvOut] = input[uvIn]
                        output[uvOut + 1] = input[uvIn + 1]
                    }
                }
            }
        }

        /**
         * 将 NV21 图像的指定矩形区域裁剪出来并返回新的 NV21 数据。
         *
         * @param data         原始 NV21 数据
         * @param fullWidth    原始图像宽度
         * @param fullHeight   原始图像高度
         * @param area         要裁剪的区域 Rect（必须在 width/height 范围内，宽高为偶数）
         * @return 裁剪后的新 NV21 数据，参数不合法时为 null
         */
        fun cropNV21(data: ByteArray?, fullWidth: Int, fullHeight: Int, area: Rect): ByteArray? {
            if (null == data) {
                return null
            }

            if (data.isEmpty()) {
                return null
            }
            val frameSize = fullWidth * fullHeight

            // ✅ 验证 NV21 数据长度是否匹配
            val expectedSize = frameSize * 3 / 2
            // Only full-size NV21 buffers are accepted: a 640x480 frame must be exactly 460,800
            // bytes, that is 307,200 Y plus 153,600 VU.
            if (expectedSize != data.size) {
                return null
            }

            // ✅ 验证 area 合法性
            if (area.left < 0 || area.top < 0 || area.right > fullWidth ||
                area.bottom > fullHeight || area.right <= area.left || area.bottom <= area.top ||
                (area.right - area.left) and 1 == 1 || (area.bottom - area.top) and 1 == 1
            ) {
                // This rejects rects outside the frame, empty or inverted rects, and odd widths or
                // heights, because each cropped VU row must hold whole pairs.
                return null
            }

            val newWidth = area.width()
            val newHeight = area.height()
            val newFrameSize = newWidth * newHeight
            // The result is a compact NV21 frame of newWidth x newHeight: newFrameSize Y bytes
            // followed by newFrameSize/2 VU bytes, filled by the loop below.
            val newNv21 = ByteArray(newFrameSize * 3 / 2)

            var yPos = 0   // Y 分量指针
            var uvPos = newFrameSize // UV 分量指针
            var yRowStart = area.top * fullWidth
            // Each chroma row spans fullWidth bytes and covers two image rows, hence
            // chroma row top/2.
            var uvRowStart = frameSize + (area.top shr 1) * fullWidth

            // 逐行拷贝 Y 区域，偶数行同时拷贝一行 UV 区域
            var y = area.top
            // Example: area (2,2)-(6,6) in an 8x8 frame copies Y bytes 18..21 for row 2. On rows 2
            // and 4 it copies 4 VU bytes from chroma rows 1 and 2, the first starting at
            // frameSize+8+2.
            while (y < area.bottom) {
                System.arraycopy(
                    data,
                    yRowStart + area.left,
                    newNv21,
                    yPos,
                    newWidth
                )
                yRowStart += fullWidth
                yPos += newWidth
                // Chroma rows are copied only on even image rows; the chroma offset is rounded
                // down to an even byte so a VU pair is not split.
                if (y and 1 == 0) {
                    System.arraycopy(data, uvRowStart + (area.left and 1.inv()), newNv21, uvPos, newWidth)
                    uvRowStart += fullWidth
                    uvPos += newWidth
                }
                y++
            }

            return newNv21
        }

        /**
         * YUV格式转化为Bitmap
         */
        @JvmStatic
        fun getBitmapToBytes(
            data: ByteArray? = null, width: Int, height: Int, quality: Int = 50
        ): Bitmap? {
            // The frame is round-tripped through JPEG at the given quality, so the Bitmap carries
            // compression loss. data must be a full NV21 frame for width x height.
            if (null == data || data.isEmpty()) {
                return null
            }
            val outputStream = ByteArrayOutputStream()
            try {
                val yuvImage =
                    YuvImage(data, ImageFormat.NV21, width, height, null)
                yuvImage.compressToJpeg(
                    Rect(0, 0, width, height), quality, outputStream
                )
                val factory = BitmapFactory.Options()
                factory.inPreferredConfig = Bitmap.Config.ARGB_8888
                return BitmapFactory.decodeByteArray(
                    outputStream.toByteArray(), 0, outputStream.size(), factory
                )
            } catch (e: Exception) {
                // Failures are printed and fall through to return null; the finally block closes
                // the stream on every path, including the successful return.
                e.printStackTrace()
            } finally {
                outputStream.close()
            }
            return null
        }

        /**
         * yuv 格式转化成 Base64
         */
        @JvmStatic
        fun yuvToBase64(
            data: ByteArray? = null,
            width: Int,
            height: Int,
            quality: Int = 50,
            rotation: Int = 0,
            maxKb: Long = 0
        ): String {
            if (null == data || data.isEmpty()) return ""
            val outputStream = ByteArrayOutputStream()
            // compressNV21ToJpeg catches its own exceptions, so an encoding failure shows up here
            // only as an empty stream, which becomes an empty string.
            compressNV21ToJpeg(data, outputStream, width, height, rotation, quality, maxKb)
            val bytes = outputStream.toByteArray()
            if (bytes.isEmpty()) {
                return ""
            }
            // Base64.DEFAULT wraps the output with line breaks every 76 characters.
            return Base64.encodeToString(bytes, Base64.DEFAULT)
        }

        /**
         * 保存 YUV 成 jpg file
         */
        @JvmStatic
        @Throws(IOException::class)
        fun saveYUNToFile(
            data: ByteArray? = null,
            path: String,
            width: Int,
            height: Int,
            quality: Int = 50,
            rotation: Int = 0
        ): Boolean {
            if (null == data) {
                return false
            }
            val file = File(path)
            // Any existing file is removed and an empty one created. If createNewFile or the
            // FileOutputStream constructor throws, the IOException leaves the method, as @Throws
            // declares.
            FileUtils.deleteFile(file)
            file.createNewFile()
            val fos = FileOutputStream(file)
            var isSuccess = false
            try {
                // No maxKb is passed, so the frame is written at the given quality without a size
                // cap. Because compressNV21ToJpeg catches its own exceptions, isSuccess becomes
                // true even when encoding fails inside it.
                compressNV21ToJpeg(data, fos, width, height, rotation, quality)
                isSuccess = true
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                fos.close()
            }
            return isSuccess
        }

        /**
         * 将 Bitmap 转成 Base64
         */
        fun bitmapToString(bitmap: Bitmap?, quality: Int = 100, maxKb: Long = 105): String {
            if (null == bitmap) {
                return ""
            }
            // With the default maxKb of 105, the JPEG is shrunk until it is at most 105 whole
            // kilobytes, or quality is no longer above 5.
            val out = compressBitmap(bitmap, quality, maxKb)?.toByteArray() ?: return ""
            return Base64.encodeToString(out, Base64.DEFAULT)
        }

        /** 将 Bitmap 压缩为 JPEG
         *
         * @param maxKb 目标最大 KB，0=不限制
         * */
        fun compressBitmap(
            bitmap: Bitmap?,
            quality: Int = 100,
            maxKb: Long = 0
        ): ByteArrayOutputStream? {
            if (null == bitmap) {
                return null
            }
            val output = ByteArrayOutputStream()
            var currentQuality = quality
            bitmap.compress(Bitmap.CompressFormat.JPEG, currentQuality, output)
            // 循环降低质量确保图片数据小于 maxKb 大小
            while (maxKb > 0 && currentQuality > 5 && output.toByteArray().size / 1024 > maxKb) {
                // 重置流
                output.reset()
                // Each retry resets the stream so only the last encoding remains. Example: quality
                // 100 giving 300 KB with maxKb 105 tries 95, 90 and so on until it fits.
                currentQuality -= 5
                bitmap.compress(Bitmap.CompressFormat.JPEG, currentQuality, output)
            }
            // The stream is returned unread; callers take the bytes with toByteArray.
            return output
        }

        /**
         * Bitmap 保存成 file
         *
         * @param path    保存路径
         * @param quality JPEG 质量 0-100
         * @return true=成功 false=失败
         */
        @JvmStatic
        fun saveBitmapToFile(
            bitmap: Bitmap?,
            path: String,
            quality: Int = 100,
            maxKb: Long = 105
        ): Boolean {
            if (null == bitmap) {
                return false
            }
            val file = File(path)
            // As in saveYUNToFile, the old file is removed and an empty one created, and
            // IOExceptions from these steps or the stream constructor are not caught.
            FileUtils.deleteFile(file)
            file.createNewFile()
            val fos = FileOutputStream(file)
            var isSuccess = false
            try {
                // Unlike the YUV path, the default maxKb of 105 caps the written size. Write
                // errors are caught and leave isSuccess false.
                fos.write(compressBitmap(bitmap, quality, maxKb)?.toByteArray())
                isSuccess = true
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                fos.close()
            }
            return isSuccess
        }


        /**
         * File 转成上传所需的 image String（URL 编码的 data URI）
         */
        @JvmStatic
        fun getUploadImageByFile(file: File): String =
            try {
                // Exceptions from reading or encoding are passed with their stack trace to
                // logError and yield an empty string; a blank Base64 result returns an empty
                // string without logging.
                val base64 = FileUtils.getBase64ByFilePath(file)
                if (base64.isBlank()) {
                    ""
                } else {
                    getUploadImageByBase64(base64)
                }
            } catch (e: Exception) {
                logError("File 转换成 base64 数据异常：${Log.getStackTraceString(e)}")
                ""
            }

        /**
         * The whole data URI is percent-encoded in application/x-www-form-urlencoded style.
         * Characters such as ':', ';', ',', '/', '+', '=' and any line breaks become %XX escapes.
         */
        fun getUploadImageByBase64(base64: String): String =
            URLEncoder.encode("data:image/jpeg;base64,$base64", StandardCharsets.UTF_8.name())

    }

}
