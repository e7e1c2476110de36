package com.dratalin

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dratalin.repo.db.AppDatabase
import kotlinx.coroutines.runBlocking
import mcv.facepass.auth.FacePassAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/**
 * The verification screens as VerificationActivity hosts them (GPIO set up, the style's fragment in the
 * content), on the licensed face engine stand-in, with the camera stand-in showing a face photo.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-mdpi", shadows = [VerificationScreenTest.LicensedAuth::class])
class VerificationScreenTest {

    /** This test alone gets past the licence check. */
    @Implements(FacePassAuth::class)
    class LicensedAuth {
        companion object {
            @JvmStatic
            @Implementation
            fun getAuthStatus(): Boolean = true
        }
    }

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var vlDir: File
    private var activity: ActivityController<FragmentActivity>? = null
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        val dir = folder.newFolder("camera")
        vlDir = File(dir, "vl").apply { mkdirs() }
        File(dir, "ir").mkdirs()
        System.setProperty("camera.dir", dir.path)
        // no network: records stay on the device
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        // a recognition threshold (the default -2 passes any live face without a search)
        SettingsHolder.confidenceLevel = 70f
        // a door without a thermometer (measuring sets a face-size window of its own)
        SettingsHolder.bodyTemperatureDetectMode = 0
        // the shared database instance opens this test's file afresh
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.let {
            (it.get(null) as AppDatabase?)?.close()
            it.set(null, null)
        }
        assertTrue(runBlocking { FacePassManager.getInstance().init() })
        // the face library lives on between tests: start from an empty one
        FacePassManager.getInstance().mFacePassHandler!!.clearAllGroupsAndFaces()
        FacePassManager.getInstance().initFaceLocalGroups()
    }

    @After
    fun tearDown() {
        activity?.pause()?.stop()?.destroy()
        System.clearProperty("camera.dir")
    }

    @Test
    fun enrolledPersonPassesWithNameRelayAndRecord() {
        enroll("DL0001", "Alice", ANNA)
        show(ANNA)
        val screen = host(MainScreenFragment())
        assertTrue("no pass shown", waitFor { text(screen, R.id.btName).contains("Alice") })
        assertEquals(1, gpio(1))
        assertTrue(text(screen, R.id.tvHint).isNotBlank())
        assertTrue("no pass record", waitFor { records().contains("DL0001") })
        screenshot("verification-b3-pass.png")
    }

    @Test
    fun unknownFaceGivesTheStrangerResultAndRecord() {
        enroll("DL0001", "Alice", ANNA)
        show(STRANGER)
        val screen = host(RecognitionFragment())
        assertTrue("no stranger shown", waitFor { text(screen, R.id.tvName) == app.getString(R.string.dk) })
        assertEquals(0, gpio(1))
        assertEquals(1, gpio(0))
        assertTrue("no stranger record", waitFor { records().contains("F1000001") })
        screenshot("verification-b1-stranger.png")
    }

    @Test
    fun expiredPersonGetsTheExpiredResult() {
        enroll("DL0002", "Bob", ANNA, validityPeriod = "2020-01-01")
        show(ANNA)
        val screen = host(FaceRecognitionFragment())
        assertTrue("no expiry shown", waitFor { text(screen, R.id.tvStatus) == app.getString(R.string.authorization_expired) })
        assertEquals("Bob", text(screen, R.id.tvUsername))
        assertEquals(0, gpio(1))
        assertFalse(records().contains("DL0002"))
        screenshot("verification-b6-expired.png")
    }

    @Test
    fun insideTheDisableWindowNoResultIsActedOn() {
        enroll("DL0001", "Alice", ANNA)
        DeviceUtils.updateDisableState(true, "00:00", "23:59")
        show(ANNA)
        val screen = host(RecognitionFragment2())
        run(3000)
        assertEquals(app.getString(R.string.kc), text(screen, R.id.tvName))
        assertEquals(0, gpio(1))
        assertTrue(records().isEmpty())
        DeviceUtils.updateDisableState(false)
    }

    @Test
    fun aRepeatOfTheSameFaceInsideTheIntervalIsIgnored() {
        SettingsHolder.identificationInterval = 30
        enroll("DL0001", "Alice", ANNA)
        show(ANNA)
        val screen = host(MainScreenFragment())
        assertTrue("no pass shown", waitFor { text(screen, R.id.btName).contains("Alice") })
        run(3000)
        assertEquals(listOf("DL0001"), records())
    }

    @Test
    fun theRemoteDoorCommandSwitchesTheRelay() {
        host(MainScreenFragment())
        LocalBroadcasts.sendLocalBroadcast(app, DeviceConfig.accessor.OPEN_DOOR_ACTION)
        run(100)
        assertEquals(1, gpio(1))
        LocalBroadcasts.sendLocalBroadcast(app, DeviceConfig.accessor.CLOSE_DOOR_ACTION)
        run(100)
        assertEquals(0, gpio(1))
    }

    @Test
    fun eachStyleDraws() {
        show(ANNA)
        val styles = listOf("b3" to MainScreenFragment(), "b6" to FaceRecognitionFragment(), "cp" to FaceVerificationFragment(),
            "b2" to RecognitionFragment2(), "b1" to RecognitionFragment(), "at" to IdentifyFragment())
        for ((layout, fragment) in styles) {
            val screen = host(fragment)
            run(500)
            fragment.onRemoveSplash()
            run(500)
            assertEquals(View.GONE, screen.findViewById<View>(R.id.ivCamera).visibility)
            screenshot("verification-$layout.png")
            activity?.pause()?.stop()?.destroy()
            activity = null
        }
    }

    // ---- the device as a tester sets it up ----

    /** A person in the face library and the personnel table, as an enrolment leaves them. */
    private fun enroll(userId: String, name: String, face: IntArray, validityPeriod: String = "0") {
        val handler = FacePassManager.getInstance().mFacePassHandler!!
        val added = handler.addFace(bitmap(face))
        assertEquals(0, added.result)
        assertTrue(handler.bindGroup("facepass", added.faceToken))
        val db = AppDatabase.getInstance(app)
        io {
            db.personnelInfoDao().insert(PersonnelInfo(userId = userId, userName = name, validityPeriod = validityPeriod))
            db.getFaceTokenDao().insert(FaceToken(String(added.faceToken), userId))
        }
    }

    /** The camera looks at this face. */
    private fun show(face: IntArray) {
        val image = BufferedImage(W, H, BufferedImage.TYPE_INT_RGB)
        image.setRGB(0, 0, W, H, face.map { it shl 16 or (it shl 8) or it }.toIntArray(), 0, W)
        ImageIO.write(image, "png", File(vlDir, "1.png"))
    }

    private fun host(fragment: BaseVerificationFragment): View {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).create()
        activity = controller
        GpioManager.getInstance().initBaseGpio()
        controller.get().supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, fragment, "style").commitNow()
        controller.start().resume().visible()
        run(200)
        return fragment.requireView()
    }

    private fun gpio(id: Int) = GpioManager.getInstance().getValue(id)

    private fun records(): List<String> = io {
        val cursor = AppDatabase.getInstance(app).openHelper.readableDatabase.query("SELECT user_id FROM verification_record")
        cursor.use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
    }

    /** Room refuses the main thread. */
    private fun <T> io(block: () -> T): T {
        var result: Result<T>? = null
        Thread { result = runCatching(block) }.apply { start() }.join()
        return result!!.getOrThrow()
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** Runs the main looper and the recognition threads together until the condition holds or 15 s pass. */
    private fun waitFor(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            run(100)
            if (condition()) return true
        }
        return false
    }

    private fun run(ms: Long) {
        var left = ms
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
            left -= 50
        }
    }

    private fun screenshot(name: String) {
        val root = (activity ?: return).get().window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val dir = File(System.getProperty("screenshot.dir", "target/screens")).apply { mkdirs() }
        File(dir, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        dump(root, 0)
    }

    private fun dump(v: View, depth: Int) {
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("?") else ""
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + (if (id.isNotEmpty()) " #$id" else "") + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    private fun bitmap(grey: IntArray): Bitmap =
        Bitmap.createBitmap(grey.map { 0xff shl 24 or (it shl 16) or (it shl 8) or it }.toIntArray(), W, H, Bitmap.Config.ARGB_8888)

    companion object {
        private const val W = 320
        private const val H = 240

        /** Grey levels of a drawn face: an oval with eyes, nose and mouth on a plain background. */
        private val ANNA = IntArray(W * H) { i ->
            val x = i % W
            val y = i / W
            val dx = (x - 160) / 60.0
            val dy = (y - 120) / 80.0
            when {
                dx * dx + dy * dy > 1 -> 120
                (x - 138) * (x - 138) + (y - 100) * (y - 100) < 64 || (x - 182) * (x - 182) + (y - 100) * (y - 100) < 64 -> 40
                x in 157..163 && y in 110..140 -> 140
                x in 140..180 && y in 155..163 -> 60
                else -> 180 - (y - 40) / 4
            }
        }

        /** Someone else: a wide face with dark glasses low down, no nose, a mouth up high. */
        private val STRANGER = IntArray(W * H) { i ->
            val x = i % W
            val y = i / W
            val dx = (x - 160) / 75.0
            val dy = (y - 120) / 70.0
            when {
                dx * dx + dy * dy > 1 -> 120
                y in 125..150 && (x in 100..150 || x in 170..220) -> 20
                x in 120..200 && y in 70..78 -> 230
                else -> 90 + (x - 85) / 3
            }
        }
    }
}
