/*
 * Builds a visitor QR code whose last field, the check number, has been replaced, draws it into an
 * NV21 frame and feeds it to the QRCodeHandler the screen would get. setUp reopens the database,
 * turns on QR identification with platform 7, and starts decoding. Its callback turns each outcome
 * into a string on a queue, and the test waits up to 10 s for the refusal string.
 */
package com.dratalin

import com.dratalin.repo.db.AppDatabase
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * A fault path beside the verification screen's QR test (VerificationScreenTest): a visitor code
 * with a wrong check number, through QRCodeHandler.getHandleQRCodeInstance as the screen gets it,
 * a camera frame (NV21) into processPreviewData and zxing decoding on its thread.
 */
@RunWith(RobolectricTestRunner::class)
class QrCodeTest {

    private val results = LinkedBlockingQueue<String>()
    private lateinit var handler: QRCodeHandler

    @Before
    fun setUp() {
        // the shared database instance opens this test's file afresh
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.let {
            (it.get(null) as AppDatabase?)?.close()
            it.set(null, null)
        }
        SettingsHolder.isIdentifyQR = true
        // Matches the first field that visitorCode writes.
        SettingsHolder.qrPlatformId = "7"
        handler = QRCodeHandler.getHandleQRCodeInstance(IdentificationConfigFactory(), object : QRCodeCallback {
            override fun qrVerificationSuccess(faceHelper: FaceHelper, f: Int?) {
                results.put("pass ${faceHelper.userId}")
            }

            override fun qrVerificationFailure(code: Int, errMsg: String) {
                results.put("refused $code")
            }

            override fun onDeviceDisable() {
                results.put("disabled")
            }
        })
        handler.startQRCodeDecode()
    }

    @After
    fun tearDown() {
        handler.stopQRCodeDecode()
    }

    @Test
    fun codeWithAWrongCheckNumberIsRefused() {
        val now = DeviceUtils.getSecondTimestamp()
        // replaceAfterLast replaces everything after the last &, which is the check number, with
        // 1.
        show(visitorCode(qrCodeId = 43, start = now - 3600, end = now + 3600).replaceAfterLast("&", "1"))
        assertEquals("refused 111", results.poll(10, TimeUnit.SECONDS))
    }

    /**
     * A single-use visitor code: platform, code id, uses, start, end (seconds), device serials,
     * check number, each number in base 36.
     */
    private fun visitorCode(qrCodeId: Long, start: Long, end: Long): String {
        val fields = listOf(7L, qrCodeId, 0L, start, end)
        // xor is an infix call and binds more loosely than + and -, so the whole sum is formed
        // first and the xor with 8 is applied last.
        val check = 4L * fields.sum() + 12 + 4L - 2 xor 8L
        return (fields.map { it.toString(36) } + DeviceUtils.getSerialNumber() + check.toString(36)).joinToString("&")
    }

    /** The camera frame (NV21 at the visible-light size) with the code in its middle. */
    private fun show(text: String) {
        val width = CameraConfig.instance.VLWidth
        val height = CameraConfig.instance.VLHeight
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        // NV21 layout: width*height luma bytes at 255, followed by width*height/2 chroma bytes at
        // 128. Dark modules then set luma to 0, centred in the frame; for example, a 300-wide
        // matrix in a 640×480 frame starts at column 170, row 90.
        val frame = ByteArray(width * height * 3 / 2) { i -> if (i < width * height) 255.toByte() else 128.toByte() }
        val left = (width - matrix.width) / 2
        val top = (height - matrix.height) / 2
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
            if (matrix[x, y]) frame[(top + y) * width + left + x] = 0
        }
        handler.processPreviewData(frame)
    }
}
