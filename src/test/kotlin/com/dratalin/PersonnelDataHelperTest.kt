package com.dratalin

import android.graphics.Bitmap
import android.os.Looper
import android.util.Base64
import com.dratalin.repo.bean.PersonnelInfoBean
import com.dratalin.repo.db.AppDatabase
import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import mcv.facepass.auth.FacePassAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Adding and deleting persons through PersonnelDataHelper as the app calls it (WebSocket / USB import), on the
 * face engine started by PersonnelService.init. Photos arrive as URL-encoded base64 images; the database is
 * touched on a worker thread, as in the app.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PersonnelDataHelperTest {

    /** The licensed tests alone get past the licence check. */
    @Implements(FacePassAuth::class)
    class LicensedAuth {
        companion object {
            @JvmStatic
            @Implementation
            fun getAuthStatus(): Boolean = true
        }
    }

    private val size = 200
    private val worker = Executors.newSingleThreadExecutor()
    private val db get() = AppDatabase.getInstance(App.instance())

    private fun <T> io(block: () -> T): T = worker.submit(Callable(block)).get()

    @Before
    fun fresh() {
        // the singletons would keep the previous test's files
        for (type in listOf(FacePassManager::class.java, AppDatabase::class.java)) {
            type.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        SettingsHolder.settings.confidenceLevel = -3f // recognition level "normal"
        CameraConfig.instance.visibleLightWidth = size
        CameraConfig.instance.visibleLightHeight = size
    }

    @After
    fun close() {
        worker.shutdown()
    }

    // ---- licensed: the engine starts ----

    @Test
    @Config(shadows = [LicensedAuth::class])
    fun addedPersonIsStoredAndRecognisedFromTheSamePhoto() {
        start()
        assertEquals(0, add("P1", "Alice", faceA()))

        val stored = io { db.personnelInfoDao().getPersonnelInfoById("P1") }
        assertEquals("Alice", stored?.userName)
        assertTrue(java.io.File(stored!!.facePicturePath!!).isFile)
        assertEquals(1, io { db.faceTokenDao.getFaceTokenByUserId("P1") }.size)
        assertEquals("P1", recognise(faceA()))
    }

    @Test
    @Config(shadows = [LicensedAuth::class])
    fun secondPersonIsNotTakenForTheFirst() {
        start()
        assertEquals(0, add("P1", "Alice", faceA()))
        assertNull(recognise(faceB()))

        assertEquals(0, add("P2", "Bob", faceB()))
        assertEquals("P2", recognise(faceB()))
        assertEquals("P1", recognise(faceA()))
    }

    @Test
    @Config(shadows = [LicensedAuth::class])
    fun deletedPersonIsNoLongerRecognised() {
        start()
        assertEquals(0, add("P1", "Alice", faceA()))

        assertEquals(0, io { PersonnelDataHelper.deletePersonnel("P1") })
        assertNull(io { db.personnelInfoDao().getPersonnelInfoById("P1") })
        assertTrue(io { db.faceTokenDao.getFaceTokenByUserId("P1") }.isEmpty())
        assertNull(recognise(faceA()))
    }

    @Test
    @Config(shadows = [LicensedAuth::class])
    fun photoWithoutFaceIsRefused() {
        start()
        // 1: face not extracted
        assertEquals(1, add("P1", "Alice", IntArray(size * size) { 120 }))
        assertNull(io { db.personnelInfoDao().getPersonnelInfoById("P1") })
    }

    // ---- licence refused ----

    @Test
    fun addingWithoutLicenceIsNotAuthorised() {
        // 5: not authorized
        assertEquals(5, add("P1", "Alice", faceA()))
        assertNull(io { db.personnelInfoDao().getPersonnelInfoById("P1") })
    }

    /** The start path: PersonnelService.init → PersonnelInitCoroutine → FacePassManager.init, result on the main thread. */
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

    private fun add(userId: String, name: String, grey: IntArray): Int = io {
        PersonnelDataHelper.addPersonnel(PersonnelInfoBean(userId = userId, name = name, vlFaceTemplate = base64Png(grey)))
    }

    /** What FacePassDetector does with a camera frame: feedFrame, recognize, then the user of the token. */
    private fun recognise(grey: IntArray): String? = io {
        val message = FacePassManager.instance.feedFrame(nv21(grey))?.message ?: return@io null
        val result = FacePassManager.instance.recognize(message)?.getOrNull(0) ?: return@io null
        if (result.facePassRecognitionResultType != 0) return@io null
        db.faceTokenDao.getFaceTokenByToken(String(result.faceToken))?.userId
    }

    /** Grey levels of a drawn face: an oval with eyes, nose and mouth on a plain background. */
    private fun faceA() = IntArray(size * size) { i ->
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

    /** Another face: dark hair, glasses, a broad beard, on a darker ground. */
    private fun faceB() = IntArray(size * size) { i ->
        val x = i % size
        val y = i / size
        val dx = (x - 100) / 55.0
        val dy = (y - 100) / 60.0
        when {
            dx * dx + dy * dy > 1 -> 70
            y < 70 -> 30
            y in 80..95 && (x in 65..92 || x in 108..135) -> 20
            y in 84..88 -> 20
            y > 125 && x in 60..140 -> 45
            else -> 200 - (x - 45) / 3
        }
    }

    private fun base64Png(grey: IntArray): String {
        val bitmap = Bitmap.createBitmap(grey.map { 0xff shl 24 or (it shl 16) or (it shl 8) or it }.toIntArray(), size, size, Bitmap.Config.ARGB_8888)
        val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        return URLEncoder.encode("data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP), "UTF-8")
    }

    private fun nv21(grey: IntArray) = ByteArray(size * size * 3 / 2) { i -> if (i < grey.size) grey[i].toByte() else 128.toByte() }
}
