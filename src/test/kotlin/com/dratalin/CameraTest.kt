/*
 * Runs CameraController bound to a Robolectric activity whose camera reads PNGs from a temporary
 * folder named by the camera.dir system property. setUp writes the images and sets the property
 * before binding, then drives the activity to visible. tearDown drives it back down and clears the
 * property. Frames arrive only as the main looper's clock advances, so the tests call idle to let
 * time pass. Each NV21 frame is then classified by converting its first pixel to RGB and snapping
 * it to the nearest of three test colours.
 */
package com.dratalin

import android.graphics.BitmapFactory
import android.os.Looper
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import com.serenegiant.widget.UVCCameraTextureView
import org.junit.After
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import standin.camera.ShadowFolderCamera
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

/**
 * The camera as the screens bind it: CameraController.bindToLifecycle on a screen's lifecycle,
 * activity and UVCCameraTextureView. The camera stand-in reads camera.dir/vl (two images: red and
 * blue) and camera.dir/ir (one green image).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var vlDir: File
    private lateinit var activity: ActivityController<FragmentActivity>
    private lateinit var controller: CameraController
    /**
     * A copy-on-write list, so that additions by the callback, on whatever thread it runs, never
     * clash with the test iterating the list.
     */
    private val vlFrames = CopyOnWriteArrayList<ByteArray>()
    private var errors = 0

    @Before
    fun setUp() {
        val dir = folder.newFolder("camera")
        vlDir = File(dir, "vl").apply { mkdirs() }
        writeImage(File(vlDir, "1.png"), RED)
        writeImage(File(vlDir, "2.png"), BLUE)
        writeImage(File(File(dir, "ir").apply { mkdirs() }, "1.png"), GREEN)
        // Set before the activity is built and the controller bound, so the folder is known
        // whenever the camera opens.
        System.setProperty("camera.dir", dir.path)

        activity = Robolectric.buildActivity(FragmentActivity::class.java).create()
        val textureView = UVCCameraTextureView(activity.get())
        activity.get().setContentView(textureView)
        // The activity serves as both context and lifecycle owner. Binding happens while the
        // activity is only created, and start, resume and visible then put the texture view on
        // screen.
        controller = CameraController.bindToLifecycle(activity.get(), activity.get(), textureView, object : CameraListener {
            override fun onVLCameraPreview(data: ByteArray?) {
                data?.let { vlFrames.add(it) }
            }

            override fun onCameraError() {
                errors++
            }
        })
        activity.start().resume().visible()
    }

    @After
    fun tearDown() {
        // as the screens leave it: the view goes, its surface is destroyed, the helper closes the
        // camera and the controller stops its watchdog
        activity.pause().stop().destroy()
        // System properties live for the whole JVM, so clearing this one keeps a deleted folder
        // from reaching the next test.
        System.clearProperty("camera.dir")
    }

    @Test
    fun framesOfTheFolderReachTheVisibleLightCallback() {
        // One simulated second at 33 ms per frame leaves room for about 30 frames. Only 10 are
        // required, which leaves slack.
        idle(1000)
        assertTrue("frames: ${vlFrames.size}", vlFrames.size >= 10)
        val config = CameraConfig.getInstance()
        // NV21 is a full Y plane plus a half-size VU plane, so width*height*3/2 bytes. For
        // example, 640×480 would give 460800.
        assertEquals(config.visibleLightWidth * config.visibleLightHeight * 3 / 2, vlFrames[0].size)
        // both images of the folder come, in turn
        val colours = vlFrames.map { colourOf(it) }.toSet()
        assertEquals(setOf(RED, BLUE), colours)
    }

    @Test
    fun captureReturnsTheBase64OfTheLastFrame() {
        idle(500)
        var result: String? = null
        // getCaptureData blocks for up to 5000 ms waiting for a frame, so it runs off the test
        // thread. Only the test thread advances the looper that delivers that frame.
        val worker = Thread { result = controller.getCaptureData(5000) }
        worker.start()
        // the worker asks for the next frame, then waits for it; one frame period delivers exactly one
        Thread.sleep(300)
        // Frames from index before onwards are new, so the captured frame is expected at exactly
        // that index.
        val before = vlFrames.size
        idle(FRAME_MS)
        // A capture that never returns leaves result null, so the checks below fail instead of the
        // run hanging.
        worker.join(10000)
        assertTrue(vlFrames.size > before)
        val captured = vlFrames[before]
        val jpeg = Base64.decode(result, Base64.DEFAULT)
        val image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        assertTrue("not an image: ${result?.length} chars", image != null)
        // Masking with 0xffffff drops the alpha byte that getPixel returns. Snapping to the
        // nearest test colour absorbs JPEG shifts, so a pixel such as 0xFE0102 still counts as
        // red.
        assertEquals(colourOf(captured), nearest(image.getPixel(image.width / 2, image.height / 2) and 0xffffff))
    }

    @Test
    fun switchCameraMovesToTheInfraredStream() {
        idle(500)
        controller.switchCamera()
        // Cleared before idling, so only frames delivered after the switch are classified.
        vlFrames.clear()
        idle(500)
        // The infrared stream still arrives through onVLCameraPreview. The last opened id must be
        // 1, and every frame must be green, the colour of the ir folder.
        assertEquals(1, ShadowFolderCamera.openedCameraIds.last())
        assertTrue(vlFrames.isNotEmpty())
        assertEquals(setOf(GREEN), vlFrames.map { colourOf(it) }.toSet())
    }

    @Test
    fun watchdogReopensACameraWhoseFramesStop() {
        // Sends Log output to the console so that it shows during the long wait below.
        ShadowLog.stream = System.out
        idle(500)
        val opens = ShadowFolderCamera.openedCameraIds.size
        // cover the lens: the folder loses its images, the frames stop
        val saved = vlDir.listFiles()!!.map { it to it.readBytes() }
        saved.forEach { it.first.delete() }
        // Runs on wall-clock time for up to 25 s. Each pass sleeps 250 ms of real time for other
        // threads and advances the looper by 250 ms, and it stops once a new open is recorded.
        val end = System.currentTimeMillis() + 25000
        while (ShadowFolderCamera.openedCameraIds.size == opens && System.currentTimeMillis() < end) {
            Thread.sleep(250)
            idle(250)
        }
        assertTrue("camera not reopened", ShadowFolderCamera.openedCameraIds.size > opens)
        // The camera reopened must be id 0, the visible-light one, and recovery must not raise
        // onCameraError.
        assertEquals(0, ShadowFolderCamera.openedCameraIds.last())
        assertEquals(0, errors)
        // uncovered, the reopened camera delivers again
        saved.forEach { it.first.writeBytes(it.second) }
        vlFrames.clear()
        idle(500)
        assertTrue(vlFrames.isNotEmpty())
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task that falls due in that
     * span.
     */
    private fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /** The test colour an NV21 frame shows, from its first pixel. */
    private fun colourOf(nv21: ByteArray): Int {
        val config = CameraConfig.getInstance()
        val frameSize = config.visibleLightWidth * config.visibleLightHeight
        // NV21 is a Y plane of width×height bytes followed by interleaved V and U bytes, V first.
        // So frameSize holds V and frameSize+1 holds U for the first 2×2 block.
        val y = (nv21[0].toInt() and 0xff) - 16
        val v = (nv21[frameSize].toInt() and 0xff) - 128
        val u = (nv21[frameSize + 1].toInt() and 0xff) - 128
        // This is integer BT.601 limited-range YUV to RGB, with coefficients scaled by 256 and
        // +128 to round before shr 8. For red, with Y 81, U 90 and V 240, y=65, v=112 and u=-38.
        // That gives r = (19370+45808+128) shr 8 = 255, g = 2 shr 8 = 0 and b = -110 shr 8 = -1.
        val r = (298 * y + 409 * v + 128) shr 8
        val g = (298 * y - 100 * u - 208 * v + 128) shr 8
        val b = (298 * y + 516 * u + 128) shr 8
        // Clamping to 0..255 catches overshoot, such as the -1 for blue above.
        return nearest((r.coerceIn(0, 255) shl 16) or (g.coerceIn(0, 255) shl 8) or b.coerceIn(0, 255))
    }

    private fun nearest(rgb: Int): Int {
        // Squared distance summed over the red, green and blue bytes, taken at shifts 16, 8 and 0.
        fun d(a: Int, b: Int) = listOf(16, 8, 0).sumOf { val x = (a shr it and 0xff) - (b shr it and 0xff); x * x }
        // The candidate list is never empty, so minByOrNull cannot return null here.
        return listOf(RED, GREEN, BLUE).minByOrNull { d(it, rgb) }!!
    }

    private fun writeImage(file: File, rgb: Int) {
        // Every pixel gets the same colour, so the first pixel of any frame shows it.
        val image = BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until image.width) for (y in 0 until image.height) image.setRGB(x, y, rgb)
        ImageIO.write(image, "png", file)
    }

    companion object {
        private const val RED = 0xff0000
        private const val GREEN = 0x00ff00
        private const val BLUE = 0x0000ff
        /**
         * One frame period at about 30 frames a second. The capture test advances the clock by
         * exactly this much.
         */
        private const val FRAME_MS = 33L
    }
}
