package com.dratalin

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dratalin.repo.db.AppDatabase
import com.dratalin.settings.activity.ActivityEdit
import com.dratalin.settings.activity.ActivityEnrollFace
import com.dratalin.settings.activity.ActivityPersonnelDetail
import mcv.facepass.auth.FacePassAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * Face enrolment from the stand-in camera (camera.dir/vl holds the face the camera sees) on the face engine.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EnrolFromCameraTest {

    /** The licensed test alone gets past the licence check. */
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

    private val size = 200
    private val worker = Executors.newSingleThreadExecutor()
    private val db get() = AppDatabase.getInstance(App.instance())

    private fun <T> io(block: () -> T): T = worker.submit(Callable(block)).get()

    @Before
    fun fresh() {
        for (type in listOf(FacePassManager::class.java, AppDatabase::class.java)) {
            type.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        SettingsHolder.settings.confidenceLevel = -3f
        SettingsHolder.isEnrollPreviewBigPicture = false
        CameraConfig.instance.visibleLightWidth = size
        CameraConfig.instance.visibleLightHeight = size
        CameraConfig.instance.visibleLightOrientation = 0
        val vl = File(folder.newFolder("camera"), "vl").apply { mkdirs() }
        FileOutputStream(File(vl, "1.png")).use { greyBitmap(face()).compress(Bitmap.CompressFormat.PNG, 100, it) }
        System.setProperty("camera.dir", vl.parent)
    }

    @After
    fun close() {
        worker.shutdown()
        System.clearProperty("camera.dir")
    }

    private fun waitUntil(seconds: Long = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    @Test
    @Config(shadows = [LicensedAuth::class])
    fun personEnrolledFromTheCameraIsStoredAndRecognised() {
        start()
        val enrol = Robolectric.buildActivity(
            ActivityEnrollFace::class.java, ActivityEnrollFace.prepareIntent(App.instance(), "")
        ).setup().get()
        val number = enrol.findViewById<EditText>(R.id.etNumber)
        waitUntil { number.text.toString() == "DL000001" }
        enrol.findViewById<EditText>(R.id.etName).setText("Dora")
        enrol.findViewById<View>(R.id.btStartEnroll).performClick()

        waitUntil(40) { io { db.faceTokenDao.getFaceTokenByUserId("DL000001") }.isNotEmpty() }
        val stored = io { db.personnelInfoDao().getPersonnelInfoById("DL000001") }
        assertEquals("Dora", stored?.userName)
        assertTrue(File(stored!!.facePicturePath).isFile)
        assertEquals("DL000001", recognise(face()))
    }

    private fun hint(activity: ActivityEnrollFace): String? =
        activity.supportFragmentManager.fragments.filterIsInstance<HintDialog>().lastOrNull()?.arguments?.getString("hint")

    private fun start() {
        var started: Boolean? = null
        PersonnelService.instance.init(App.instance(), null, object : PersonnelService.InitCallback {
            override fun onInitSuccess() {
                started = true
            }

            override fun onInitFailure() {
                started = false
            }
        })
        val until = System.currentTimeMillis() + 30_000
        while (started == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(true, started)
    }

    private fun recognise(grey: IntArray): String? = io {
        val message = FacePassManager.instance.feedFrame(nv21(grey))?.message ?: return@io null
        val result = FacePassManager.instance.recognize(message)?.getOrNull(0) ?: return@io null
        if (result.facePassRecognitionResultType != 0) return@io null
        db.faceTokenDao.getFaceTokenByToken(String(result.faceToken))?.userId
    }

    /** Grey levels of a drawn face: an oval with eyes, nose and mouth on a plain background. */
    private fun face() = IntArray(size * size) { i ->
        val x = i % size
        val y = i / size
        val dx = (x - 100) / 50.0
        val dy = (y - 100) / 65.0
        when {
            dx * dx + dy * dy > 1 -> 120
            (x - 80) * (x - 80) + (y - 85) * (y - 85) < 49 || (x - 120) * (x - 120) + (y - 85) * (y - 85) < 49 -> 40
            x in 98..102 && y in 95..120 -> 140
            x in 82..118 && y in 130..138 -> 60
            else -> 180 - (y - 35) / 4
        }
    }

    private fun greyBitmap(grey: IntArray): Bitmap =
        Bitmap.createBitmap(grey.map { 0xff shl 24 or (it shl 16) or (it shl 8) or it }.toIntArray(), size, size, Bitmap.Config.ARGB_8888)

    private fun nv21(grey: IntArray) = ByteArray(size * size * 3 / 2) { i -> if (i < grey.size) grey[i].toByte() else 128.toByte() }
}
