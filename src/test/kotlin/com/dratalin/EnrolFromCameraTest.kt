/*
 * Enrols a person through the face-enrolment screen, whose camera frames come from a PNG written
 * into a temporary folder that the camera.dir system property names. Each test clears the
 * face-engine and database singletons, passes the licence check through a shadow, starts the
 * personnel service, waits for the screen to fill in a user number, enters a name and starts
 * enrolment, then checks the stored person, photo and face token.
 */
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
import org.robolectric.android.controller.ActivityController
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

    private val worker = Executors.newSingleThreadExecutor()
    /**
     * A getter rather than a cached field: each use asks getInstance again and so gets the
     * instance built after fresh clears INSTANCE.
     */
    private val db get() = AppDatabase.getInstance(App.instance())

    private fun <T> io(block: () -> T): T = worker.submit(Callable(block)).get()

    @Before
    fun fresh() {
        for (type in listOf(FacePassManager::class.java, AppDatabase::class.java)) {
            // Clears each singleton's static INSTANCE so the face engine and database are built
            // again for this test.
            type.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        SettingsHolder.settings.confidenceLevel = -3f
        SettingsHolder.isEnrollPreviewBigPicture = false
        // The camera size is set to FACE_SIZE on both axes with no rotation, matching the square
        // image written below.
        CameraConfig.instance.visibleLightWidth = FACE_SIZE
        CameraConfig.instance.visibleLightHeight = FACE_SIZE
        CameraConfig.instance.visibleLightOrientation = 0
        val vl = File(folder.newFolder("camera"), "vl").apply { mkdirs() }
        FileOutputStream(File(vl, "1.png")).use { greyBitmap(drawnFace()).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The property names the camera folder, the parent of vl, and close clears it again so
        // later tests do not see it.
        System.setProperty("camera.dir", vl.parent)
    }

    @After
    fun close() {
        worker.shutdown()
        System.clearProperty("camera.dir")
    }

    /**
     * Same looper-pumping wait as the other tests, with its limit in seconds; enrolment is given
     * 40.
     */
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
        assertEquals("DL000001", enrolDora { it })
        assertEquals("DL000001", recognise(drawnFace()))
    }

    @Test
    @Config(shadows = [LicensedAuth::class])
    fun theScreenStillEnrolsAfterComingBackFromTheBackground() {
        // Only enrolDora's own checks are made: the test passes if enrolment still stores the
        // person after the lifecycle round trip.
        enrolDora { it.pause().stop().restart().start().resume() }
    }

    /** Enrols Dora from the camera on the screen that [beforeEnrol] has taken through its lifecycle; her user id. */
    private fun enrolDora(
        beforeEnrol: (ActivityController<ActivityEnrollFace>) -> ActivityController<ActivityEnrollFace>
    ): String {
        startPersonnelService()
        // setup takes the screen through create, start and resume before beforeEnrol receives the
        // controller.
        val enrol = beforeEnrol(Robolectric.buildActivity(
            ActivityEnrollFace::class.java, ActivityEnrollFace.prepareIntent(App.instance(), "")
        ).setup()).get()
        val number = enrol.findViewById<EditText>(R.id.etNumber)
        // The number field is filled in after the screen starts, so the id is read only once it
        // begins with DL.
        waitUntil { number.text.startsWith("DL") }
        val userId = number.text.toString()
        enrol.findViewById<EditText>(R.id.etName).setText("Dora")
        enrol.findViewById<View>(R.id.btStartEnroll).performClick()

        // Enrolment counts as finished once a face token exists for the id; each check runs the
        // DAO on the worker thread.
        waitUntil(40) { io { db.faceTokenDao.getFaceTokenByUserId(userId) }.isNotEmpty() }
        val stored = io { db.personnelInfoDao().getPersonnelInfoById(userId) }
        assertEquals("Dora", stored?.userName)
        assertTrue(File(stored!!.facePicturePath).isFile)
        return userId
    }

    private fun hint(activity: ActivityEnrollFace): String? =
        activity.supportFragmentManager.fragments.filterIsInstance<HintDialog>().lastOrNull()?.arguments?.getString("hint")

}
