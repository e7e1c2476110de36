/*
 * Checks the live stream end to end. A PNG gradient serves as the camera picture, and a socket
 * plays the PC tool, sending the stream address over the background service's TCP link. The FLV
 * file that the muxer writes to live.dir is then parsed for its video tags. setUp must run before
 * the screen opens: the camera folder, muxer folder, registered AVC encoder and initialised
 * FacePassManager are all used once the verification screen starts. run advances main-looper time
 * and real time together.
 */
package com.dratalin

import android.media.MediaFormat
import android.net.ConnectivityManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.dratalin.repo.db.AppDatabase
import com.dratalin.service.BackgroundService
import java.awt.image.BufferedImage
import java.io.DataInputStream
import java.io.File
import java.net.Socket
import java.time.Duration
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import mcv.facepass.auth.FacePassAuth
import net.ossrs.yasea.SrsFlvMuxer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowNetwork
import standin.codec.AvcEncoder

/**
 * The live stream as the app joins it: the verification screen runs on the camera stand-in, the PC tool
 * sets the stream address over TCP (0x85), and the screen's presenter encodes the camera frames (H.264
 * encoder stand-in) and pushes them through the muxer stand-in, which writes the FLV stream to live.dir.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-mdpi", shadows = [LiveStreamTest.LicensedAuth::class])
class LiveStreamTest {

    /** This test alone gets past the licence check. */
    @Implements(FacePassAuth::class)
    class LicensedAuth {
        /**
         * Robolectric calls this static in place of FacePassAuth.getAuthStatus for every test in
         * this class.
         */
        companion object {
            @JvmStatic
            @Implementation
            fun getAuthStatus(): Boolean = true
        }
    }

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var liveDir: File
    /**
     * Held so that tearDown can stop whatever the test started; each stays null if the test starts
     * none.
     */
    private var activity: ActivityController<FragmentActivity>? = null
    private var service: ServiceController<BackgroundService>? = null
    private var pc: Socket? = null

    @Before
    fun setUp() {
        val camera = folder.newFolder("camera")
        // An empty ir folder sits next to vl in the camera folder.
        File(camera, "ir").mkdirs()
        val image = BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB)
        // Red rises with x and green with y, while blue is fixed at 128. For example, pixel (160,
        // 120) gets red 127 and green 127.
        for (y in 0 until 240) for (x in 0 until 320) image.setRGB(x, y, (x * 255 / 320) shl 16 or ((y * 255 / 240) shl 8) or 128)
        ImageIO.write(image, "png", File(File(camera, "vl").apply { mkdirs() }, "1.png"))
        // Unlike the enrolment tests, the property names the camera folder directly.
        System.setProperty("camera.dir", camera.path)
        liveDir = folder.newFolder("live")
        System.setProperty(SrsFlvMuxer.PROPERTY, liveDir.path)
        // Registers an AVC encoder with the MediaCodec shadow so the presenter can create one.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, AvcEncoder.config(1280, 720))
        SettingsHolder.bodyTemperatureDetectMode = 0
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.let {
            (it.get(null) as AppDatabase?)?.close()
            it.set(null, null)
        }
        // The face engine must be ready before the verification screen starts.
        assertTrue(runBlocking { FacePassManager.getInstance().init() })
    }

    @After
    fun tearDown() {
        // The screen is stopped first, so it no longer pushes frames while the socket and service
        // shut down.
        activity?.pause()?.stop()?.destroy()
        pc?.close()
        service?.destroy()
        System.clearProperty("camera.dir")
        System.clearProperty(SrsFlvMuxer.PROPERTY)
    }

    @Test
    fun theStreamAddressFromThePcToolStartsTheStreamOfTheCamera() {
        host(MainScreenFragment())
        pc = connectTcp()
        val json = JSONObject().put("RtmpAddress", "rtmp://localhost/live/")
        // The message is packed as the PC tool packs it, with function code 0x85 and the JSON as
        // its data.
        pc!!.getOutputStream().write(ProtocolCodec().packMessage(0x85.toByte(), json.toString().toByteArray()))
        val reply = receive(pc!!)
        assertEquals(0x85.toByte(), reply.first)
        // The reply echoes the function code, and its two data bytes must both be zero.
        assertArrayEquals(byteArrayOf(0x00, 0x00), reply.second)
        // The device appends its serial number to the address it was sent.
        assertEquals("rtmp://localhost/live/" + DeviceUtils.serialNumber, SettingsHolder.settings.liveUrl)

        // The file name joins the URL's host and path with underscores.
        val stream = File(liveDir, "localhost_live_" + DeviceUtils.serialNumber + ".flv")
        // Byte 1 of a video tag's data is the AVC packet type, where 1 marks coded frames. The
        // test waits for at least three of them.
        assertTrue("no video frames in $stream", waitFor { videoTags(stream).count { it[1] == 1.toByte() } >= 3 })
        val tags = videoTags(stream)
        // an AVC sequence header (SPS 0x67 first) before the frames, then key frames of H.264 NAL units
        assertArrayEquals(byteArrayOf(0x17, 0x00), tags[0].copyOf(2))
        assertEquals(0x67.toByte(), tags[0][13])
        // 0x17 is a key frame (high nibble 1) with codec id 7, AVC. Every tag after the sequence
        // header must be one.
        assertTrue(tags.drop(1).all { it[0] == 0x17.toByte() && it[1] == 1.toByte() })
    }

    /** The data of each complete FLV video tag (type 9) written so far. */
    private fun videoTags(file: File): List<ByteArray> {
        // The file may not exist yet, or may still be shorter than its header, while the muxer is
        // writing it.
        if (!file.exists()) return emptyList()
        val bytes = file.readBytes()
        if (bytes.size < 13) return emptyList()
        assertEquals("FLV", String(bytes, 0, 3))
        val tags = mutableListOf<ByteArray>()
        // 13 skips the 9-byte FLV header and the 4-byte previous-tag size that precedes the first
        // tag.
        var at = 13
        while (at + 11 <= bytes.size) {
            // The data size is the 24-bit big-endian number after the type byte. For example,
            // bytes 00 00 2A give 42, so the next tag starts 11 + 42 + 4 = 57 bytes on.
            val size = (bytes[at + 1].toInt() and 0xff shl 16) or (bytes[at + 2].toInt() and 0xff shl 8) or (bytes[at + 3].toInt() and 0xff)
            // A tag that is not yet fully written ends the scan, so only complete tags are
            // returned.
            if (at + 11 + size + 4 > bytes.size) break
            if (bytes[at].toInt() == 9) tags.add(bytes.copyOfRange(at + 11, at + 11 + size))
            at += 11 + size + 4
        }
        return tags
    }

    private fun host(fragment: BaseVerificationFragment) {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).create()
        activity = controller
        GpioManager.getInstance().initBaseGpio()
        // The fragment is committed before start and resume, so it goes through the full lifecycle
        // together with the activity.
        controller.get().supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, fragment, "style").commitNow()
        controller.start().resume().visible()
        // 200 ms lets the screen's startup posts run.
        run(200)
    }

    /** The background service as the app starts it, with the PC tool's TCP link; the PC tool connects. */
    private fun connectTcp(): Socket {
        SettingsHolder.settings.deviceCMType = 1
        service = Robolectric.buildService(BackgroundService::class.java).create().startCommand(0, 1)
        val cm = App.instance().getSystemService(ConnectivityManager::class.java)
        // toList copies the callbacks, so a callback that registers or unregisters during
        // onAvailable does not disturb the loop. Each callback gets a shadow network, as if the
        // device had just connected.
        for (callback in shadowOf(cm).networkCallbacks.toList()) {
            callback.onAvailable(ShadowNetwork.newInstance(1))
        }
        val until = System.currentTimeMillis() + 10_000
        while (true) {
            try {
                // The 30 s read timeout makes a missing reply fail instead of hanging.
                return Socket("127.0.0.1", TcpClient.PORT).apply { soTimeout = 30_000 }
            } catch (e: java.io.IOException) {
                // Refused connections are retried for up to 10 s, running the looper for 50 ms
                // between tries.
                if (System.currentTimeMillis() > until) throw e
                run(50)
            }
        }
    }

    /** The device's reply: its function code and data. */
    private fun receive(pc: Socket): Pair<Byte, ByteArray> {
        val input = DataInputStream(pc.getInputStream())
        val head = ByteArray(6)
        input.readFully(head)
        // The 6-byte head carries the data length. The data is followed by 3 more bytes, which are
        // read to keep the stream aligned and then dropped.
        val rest = ByteArray(PacketParser.readDataLength(head) + 3)
        input.readFully(rest)
        // head[1] is the function code.
        return head[1] to rest.copyOf(rest.size - 3)
    }

    /** Runs the main looper and the worker threads together until the condition holds or 30 s pass. */
    private fun waitFor(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            // Each round runs 100 ms of looper time before checking, so the condition is never
            // tested before anything has run.
            run(100)
            if (condition()) return true
        }
        return false
    }

    private fun run(ms: Long) {
        var left = ms
        // Each step advances the looper clock by 50 ms and sleeps 20 ms of real time. For example,
        // run(200) is 4 steps, and a value not divisible by 50 rounds up, so run(75) gives 2
        // steps, or 100 ms.
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
            left -= 50
        }
    }
}
