/*
 * Every queued frame comes out uncompressed, as a full IDR picture that decodes on its own, so
 * output size grows with the frame size. A hardware encoder compresses to the configured bit rate
 * instead.
 */
package standin.codec

import android.media.MediaCrypto
import android.media.MediaFormat
import android.view.Surface
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import org.robolectric.shadows.ShadowMediaCodec

/**
 * Stands in for the device's hardware H.264 encoder ("video/avc") behind Robolectric's MediaCodec, whose
 * default codec only copies 512-byte buffers. A test registers it with
 * `ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, AvcEncoder.config(maxWidth, maxHeight))`.
 *
 * Each I420 frame queued (the width and height of the configured format) comes out as an H.264 Baseline
 * access unit in Annex B form: SPS, PPS and one IDR slice whose macroblocks are all I_PCM, that is the
 * frame's samples uncompressed, so any H.264 decoder shows the frame as it was given.
 */
class AvcEncoder private constructor() : ShadowMediaCodec.CodecConfig.Codec {

    private var width = 0
    private var height = 0
    private var idrPicId = 0

    /**
     * Only the width and height are read here. The surface, crypto, flags and the format's bit
     * rate, frame rate and colour format change nothing, while a hardware encoder configures
     * itself from them.
     */
    override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
        width = format.getInteger(MediaFormat.KEY_WIDTH)
        height = format.getInteger(MediaFormat.KEY_HEIGHT)
    }

    override fun process(input: ByteBuffer, output: ByteBuffer) {
        val frame = ByteArray(input.remaining())
        input.get(frame)
        if (width == 0 || frame.size < width * height * 3 / 2) {
            return
        }
        // SPS and PPS are written in-band ahead of every frame. MediaCodec encoders normally hand
        // them out once, in a buffer flagged as codec config.
        for (nal in listOf(0x67 to sps(), 0x68 to pps(), 0x65 to slice(frame))) {
            output.put(byteArrayOf(0, 0, 0, 1, nal.first.toByte()))
            output.put(escape(nal.second))
        }
        idrPicId = (idrPicId + 1) % 2
    }

    private val mbWidth get() = (width + 15) / 16
    private val mbHeight get() = (height + 15) / 16

    private fun sps() = Bits().apply {
        u(8, 66) // Baseline
        u(8, 0)
        u(8, 40)
        ue(0) // seq_parameter_set_id
        ue(0) // log2_max_frame_num_minus4
        ue(2) // pic_order_cnt_type
        ue(0) // max_num_ref_frames
        u(1, 0)
        ue(mbWidth - 1)
        ue(mbHeight - 1)
        u(1, 1) // frame_mbs_only_flag
        u(1, 1) // direct_8x8_inference_flag
        val cropRight = (mbWidth * 16 - width) / 2
        val cropBottom = (mbHeight * 16 - height) / 2
        if (cropRight > 0 || cropBottom > 0) {
            u(1, 1)
            ue(0)
            ue(cropRight)
            ue(0)
            ue(cropBottom)
        } else {
            u(1, 0)
        }
        u(1, 0) // vui_parameters_present_flag
        trailing()
    }.bytes()

    private fun pps() = Bits().apply {
        ue(0) // pic_parameter_set_id
        ue(0) // seq_parameter_set_id
        u(1, 0) // CAVLC
        u(1, 0)
        ue(0) // num_slice_groups_minus1
        ue(0)
        ue(0)
        u(1, 0)
        u(2, 0)
        se(0) // pic_init_qp_minus26
        se(0)
        se(0)
        u(1, 1) // deblocking_filter_control_present_flag
        u(1, 0)
        u(1, 0)
        trailing()
    }.bytes()

    /** An IDR I slice of I_PCM macroblocks; samples outside the frame repeat its edge. */
    private fun slice(i420: ByteArray) = Bits().apply {
        ue(0) // first_mb_in_slice
        ue(7) // slice_type: I, all slices
        ue(0)
        u(4, 0) // frame_num
        ue(idrPicId)
        u(1, 0) // no_output_of_prior_pics_flag
        u(1, 0) // long_term_reference_flag
        se(0) // slice_qp_delta
        ue(1) // disable_deblocking_filter_idc
        val chromaWidth = width / 2
        val chromaHeight = height / 2
        val u = width * height
        val v = u + chromaWidth * chromaHeight
        for (mbY in 0 until mbHeight) {
            for (mbX in 0 until mbWidth) {
                ue(25) // mb_type I_PCM
                align()
                samples(i420, 0, width, height, mbX * 16, mbY * 16, 16)
                samples(i420, u, chromaWidth, chromaHeight, mbX * 8, mbY * 8, 8)
                samples(i420, v, chromaWidth, chromaHeight, mbX * 8, mbY * 8, 8)
            }
        }
        trailing()
    }.bytes()

    private fun Bits.samples(plane: ByteArray, offset: Int, planeWidth: Int, planeHeight: Int, x0: Int, y0: Int, size: Int) {
        for (y in y0 until y0 + size) {
            val row = offset + minOf(y, planeHeight - 1) * planeWidth
            for (x in x0 until x0 + size) {
                u(8, plane[row + minOf(x, planeWidth - 1)].toInt() and 0xff)
            }
        }
    }

    /** The NAL unit's payload with emulation prevention bytes (00 00 0x becomes 00 00 03 0x for x <= 3). */
    private fun escape(rbsp: ByteArray): ByteArray {
        val out = ByteArrayOutputStream(rbsp.size + rbsp.size / 64)
        var zeros = 0
        for (b in rbsp) {
            val value = b.toInt() and 0xff
            if (zeros == 2 && value <= 3) {
                out.write(3)
                zeros = 0
            }
            out.write(value)
            zeros = if (value == 0) zeros + 1 else 0
        }
        return out.toByteArray()
    }

    private class Bits {
        private val out = ByteArrayOutputStream()
        private var current = 0
        private var count = 0

        fun u(bits: Int, value: Int) {
            for (i in bits - 1 downTo 0) {
                current = (current shl 1) or ((value ushr i) and 1)
                if (++count == 8) {
                    out.write(current)
                    current = 0
                    count = 0
                }
            }
        }

        fun ue(value: Int) {
            val code = value + 1
            val length = 32 - Integer.numberOfLeadingZeros(code)
            u(length - 1, 0)
            u(length, code)
        }

        fun se(value: Int) = ue(if (value > 0) 2 * value - 1 else -2 * value)

        fun align() {
            while (count != 0) u(1, 0)
        }

        fun trailing() {
            u(1, 1)
            align()
        }

        fun bytes(): ByteArray = out.toByteArray()
    }

    companion object {
        /** Buffers for frames up to maxWidth x maxHeight: an I420 frame in, its I_PCM access unit out. */
        fun config(maxWidth: Int, maxHeight: Int): ShadowMediaCodec.CodecConfig {
            val macroblocks = ((maxWidth + 15) / 16) * ((maxHeight + 15) / 16)
            return ShadowMediaCodec.CodecConfig(maxWidth * maxHeight * 3 / 2, macroblocks * 400 * 3 / 2 + 1024, AvcEncoder())
        }
    }
}
