/*
 * Each test resets the face-engine and database singletons and sets the recognition threshold and
 * camera size; the licensed tests also shadow the licence check and start the personnel service.
 * Persons are added from grey pixel arrays, and the helper's return code is asserted together with
 * the database rows, the face tokens and the result of recognising a face.
 */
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

    private val worker = Executors.newSingleThreadExecutor()
    private val db get() = AppDatabase.getInstance(App.instance())

    /**
     * Blocks the test until the worker has run the block and returns its result, so database and
     * helper calls stay on one thread.
     */
    private fun <T> io(block: () -> T): T = worker.submit(Callable(block)).get()

    @Before
    fun fresh() {
        // the singletons would keep the previous test's files
        for (type in listOf(FacePassManager::class.java, AppDatabase::class.java)) {
            type.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        SettingsHolder.settings.confidenceLevel = -3f // recognition level "normal"
        // Width and height match the FACE_SIZE square images that the tests encode.
        CameraConfig.instance.visibleLightWidth = FACE_SIZE
        CameraConfig.instance.visibleLightHeight = FACE_SIZE
    }

    @After
    fun close() {
        worker.shutdown()
    }

    // ---- licensed: the engine starts ----

    @Test
    @Config(shadows = [LicensedAuth::class])
    fun addedPersonIsStoredAndRecognisedFromTheSamePhoto() {
        startPersonnelService()
        assertEquals(0, add("P1", "Alice", drawnFace()))

        val stored = io { db.personnelInfoDao().getPersonnelInfoById("P1") }
        assertEquals("Alice", stored?.userName)
        assertTrue(java.io.File(stored!!.facePicturePath!!).isFile)
        assertEquals(1, io { db.faceTokenDao.getFaceTokenByUserId("P1") }.size)
        // Recognising the very photo that was enrolled must give back its id.
        assertEquals("P1", recognise(drawnFace()))
    }

    @Test
    @Config(shadows = [LicensedAuth::class])
    fun secondPersonIsNotTakenForTheFirst() {
        startPersonnelService()
        assertEquals(0, add("P1", "Alice", drawnFace()))
        // Before the second person exists, their face must not match the first one.
        assertNull(recognise(faceB()))

        assertEquals(0, add("P2", "Bob", faceB()))
        assertEquals("P2", recognise(faceB()))
        assertEquals("P1", recognise(drawnFace()))
    }

    @Test
    @Config(shadows = [LicensedAuth::class])
    fun deletedPersonIsNoLongerRecognised() {
        startPersonnelService()
        assertEquals(0, add("P1", "Alice", drawnFace()))

        // 0 is the helper's success code here as in add; afterwards the row, the face tokens and
        // recognition must all be gone.
        assertEquals(0, io { PersonnelDataHelper.deletePersonnel("P1") })
        assertNull(io { db.personnelInfoDao().getPersonnelInfoById("P1") })
        assertTrue(io { db.faceTokenDao.getFaceTokenByUserId("P1") }.isEmpty())
        assertNull(recognise(drawnFace()))
    }

    @Test
    @Config(shadows = [LicensedAuth::class])
    fun aPersonWhoseFaceAFailedEnrolmentRemovedCanStillBeDeleted() {
        startPersonnelService()
        assertEquals(0, add("P1", "Alice", drawnFace()))
        // what EnrollResultObserver does when the enrolment fails
        io { PersonnelDataHelper.manager.deletePersonnel("P1", true) }

        // The helper must still return 0 and drop the row even though the manager has already
        // removed the face.
        assertEquals(0, io { PersonnelDataHelper.deletePersonnel("P1") })
        assertNull(io { db.personnelInfoDao().getPersonnelInfoById("P1") })
    }

    @Test
    @Config(shadows = [LicensedAuth::class])
    fun photoWithoutFaceIsRefused() {
        startPersonnelService()
        // 1: face not extracted
        assertEquals(1, add("P1", "Alice", IntArray(FACE_SIZE * FACE_SIZE) { 120 }))
        assertNull(io { db.personnelInfoDao().getPersonnelInfoById("P1") })
    }

    // ---- licence refused ----

    @Test
    fun addingWithoutLicenceIsNotAuthorised() {
        // 5: not authorized
        assertEquals(5, add("P1", "Alice", drawnFace()))
        // Without the shadow nothing is stored either.
        assertNull(io { db.personnelInfoDao().getPersonnelInfoById("P1") })
    }

    private fun add(userId: String, name: String, grey: IntArray): Int = io {
        // base64Png turns the grey pixels into the face template; the helper's result code is
        // returned unchanged.
        PersonnelDataHelper.addPersonnel(PersonnelInfoBean(userId = userId, name = name, vlFaceTemplate = base64Png(grey)))
    }

    /** Another face: dark hair, glasses, a broad beard, on a darker ground. */
    private fun faceB() = IntArray(FACE_SIZE * FACE_SIZE) { i ->
        val x = i % FACE_SIZE
        val y = i / FACE_SIZE
        // A pixel is in the face when it lies inside the ellipse centred at (100, 100) with
        // half-axes 55 across and 60 down; that test comes first, so hair, glasses and beard are
        // drawn only inside it.
        val dx = (x - 100) / 55.0
        val dy = (y - 100) / 60.0
        when {
            dx * dx + dy * dy > 1 -> 70
            y < 70 -> 30
            y in 80..95 && (x in 65..92 || x in 108..135) -> 20
            // Rows 84 to 88 form a dark band across the whole face width that joins the two
            // lenses.
            y in 84..88 -> 20
            // Below row 125, columns 60 to 140 are beard at 45; every other face pixel gets 200 -
            // (x - 45) / 3 with integer division, so x = 100 gives 200 - 18 = 182.
            y > 125 && x in 60..140 -> 45
            else -> 200 - (x - 45) / 3
        }
    }

}
