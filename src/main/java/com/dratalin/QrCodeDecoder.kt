/*
 * Decodes QR codes from camera preview frames on its own thread. The camera side calls
 * processPreviewData, which passes throttled frames through a one-slot queue. run takes each
 * frame, binarizes its luminance and decodes it with a QR-only reader, then reports success with a
 * thumbnail, or failure, to onQRCodeDecodeCallback. The thread must be started before frames are
 * consumed, and stopDecode ends the loop.
 */
package com.dratalin

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import java.util.EnumMap
import java.util.EnumSet
import java.util.concurrent.LinkedBlockingQueue

class QrCodeDecoder(private var width: Int, private var height: Int) : Thread() {

    private var lastPreviewTime = 0L

    var onQRCodeDecodeCallback: DecodeCallback? = null

    /**
     * With capacity one, at most a single frame waits, so frames are dropped rather than piling up
     * while decoding is slow.
     */
    private val mPreviewData by lazy { LinkedBlockingQueue<ByteArray>(1) }
    private val mMultiFormatReader: MultiFormatReader by lazy {
        MultiFormatReader().also {
            // Limiting possible formats to QR_CODE stops the reader from trying other barcode
            // formats on every frame.
            val hints: MutableMap<DecodeHintType, Any?> =
                EnumMap<DecodeHintType, Any?>(DecodeHintType::class.java).apply {
                    put(
                        DecodeHintType.POSSIBLE_FORMATS,
                        EnumSet.of(BarcodeFormat.QR_CODE)
                    )
                }
            it.setHints(hints)
        }
    }

    fun processPreviewData(params: ByteArray) {
        if (!TimeUtils.isIntervalTimePeriod(lastPreviewTime, 500)) {
            // offer returns false without blocking when the slot is full, so the frame is
            // discarded, yet lastPreviewTime is still advanced.
            mPreviewData.offer(params)
            lastPreviewTime = System.currentTimeMillis()
            Logger.logInfo("二维码保存数据: ----- ")
        }
    }

    override fun run() {
        // take blocks until a frame arrives; stopDecode's interrupt wakes it with
        // InterruptedException, which ends the loop.
        while (!isInterrupted) {
            try {
                decodeFrame(
                    mPreviewData.take(),
                    width,
                    height
                )
            } catch (_: InterruptedException) {
                break
            }
        }
    }

    fun stopDecode() {
        interrupt()
    }

    fun restartDecode() {

    }

    private fun decodeFrame(data: ByteArray, width: Int, height: Int) {
        val currentTimeMillis = System.currentTimeMillis()
        val source = createLuminanceSource(data, width, height)
        val bitmap = BinaryBitmap(HybridBinarizer(source))
        val result = try {
            mMultiFormatReader.decodeWithState(bitmap)
        } catch (_: ReaderException) {
            null
        } finally {
            // reset runs whether or not decoding succeeded, so state from decodeWithState is not
            // carried into the next frame.
            mMultiFormatReader.reset()
        }
        if (result != null) {
            Logger.logInfo("二维码解析时长 --------- ${System.currentTimeMillis() - currentTimeMillis}")
            onQRCodeDecodeCallback?.onQRCodeDecodeSuccess(result, createThumbnail(source))
        } else {
            onQRCodeDecodeCallback?.onQRCodeDecodeFailure()
        }
    }

    fun createLuminanceSource(data: ByteArray, width: Int, height: Int): PlanarYUVLuminanceSource {
        // The crop covers the whole frame from the origin, unmirrored, so data must start with
        // width*height luminance bytes.
        return PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
    }

    private fun createThumbnail(source: PlanarYUVLuminanceSource): Bitmap {
        // renderThumbnail returns a downscaled grayscale ARGB image whose row stride equals the
        // thumbnail width.
        val pixels = source.renderThumbnail()
        val width = source.thumbnailWidth
        return Bitmap.createBitmap(
            pixels,
            0,
            width,
            width,
            source.thumbnailHeight,
            Bitmap.Config.RGB_565
        )
    }

    interface DecodeCallback {
        fun onQRCodeDecodeSuccess(result: Result, thumbnail: Bitmap?)
        fun onQRCodeDecodeFailure()
    }
}
