/*
 * Tests the person screens. It edits phone and id-card fields through the detail screen and its
 * editor activity, and checks that the enrol screen refuses a number that is empty or already
 * taken. fresh clears the FacePassManager and AppDatabase singletons and writes the camera picture
 * before each test. io runs database calls on one worker thread, and waitUntil advances the main
 * looper while polling for the screens' asynchronous updates.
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
 * The person screens of the data tab: the detail screen with its field editor, and face enrolment
 * from the stand-in camera (camera.dir/vl holds the face the camera sees) on the face engine.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EnrolmentTest {

    /** The licensed test alone gets past the licence check. */
    @Implements(FacePassAuth::class)
    class LicensedAuth {
        /**
         * Robolectric calls this static in place of FacePassAuth.getAuthStatus, but only in tests
         * whose Config lists this shadow.
         */
        companion object {
            @JvmStatic
            @Implementation
            fun getAuthStatus(): Boolean = true
        }
    }

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * One thread serves every io call, so database work runs in order and off the main looper.
     */
    private val worker = Executors.newSingleThreadExecutor()
    private val db get() = AppDatabase.getInstance(App.instance())

    /**
     * get blocks until the block has run, and rethrows its failure wrapped in an
     * ExecutionException.
     */
    private fun <T> io(block: () -> T): T = worker.submit(Callable(block)).get()

    @Before
    fun fresh() {
        for (type in listOf(FacePassManager::class.java, AppDatabase::class.java)) {
            // Clearing the static INSTANCE fields makes the next getInstance build fresh
            // singletons for this test's application.
            type.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        SettingsHolder.settings.confidenceLevel = -3f
        SettingsHolder.isEnrollPreviewBigPicture = false
        // The camera size matches the 200 x 200 drawn face written below.
        CameraConfig.instance.visibleLightWidth = FACE_SIZE
        CameraConfig.instance.visibleLightHeight = FACE_SIZE
        CameraConfig.instance.visibleLightOrientation = 0
        val vl = File(folder.newFolder("camera"), "vl").apply { mkdirs() }
        FileOutputStream(File(vl, "1.png")).use { greyBitmap(drawnFace()).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The property names the folder that holds vl, not vl itself.
        System.setProperty("camera.dir", vl.parent)
    }

    @After
    fun close() {
        // Stops the single worker thread so it does not outlive the test.
        worker.shutdown()
    }

    private fun waitUntil(seconds: Long = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < end) {
            // idleFor moves the looper's clock forward 100 ms at a time so delayed posts fire, and
            // the real 20 ms sleep lets background threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // done is checked once more, so a timeout fails here.
        assertTrue(done())
    }

    @Test
    fun phoneAndIdCardEditedInTheDetailScreenAreStored() {
        // The person must exist before the detail screen opens, because the screen loads it by id.
        io { db.personnelInfoDao().insert(PersonnelInfo("P1", "Alice")) }
        val detail = Robolectric.buildActivity(
            ActivityPersonnelDetail::class.java, ActivityPersonnelDetail.prepareIntent(App.instance(), "P1")
        ).setup().get()
        // The name appears only once the screen's load has run.
        waitUntil { detail.findViewById<TextView>(ViewIds.tvName).text.toString() == "Alice" }

        for ((label, value) in listOf(ViewIds.tvPhoneLabel to "13800138000", ViewIds.tvIdCardLabel to "11010519491231002X")) {
            detail.findViewById<View>(label).performClick()
            // The click starts the editor through an intent, which Robolectric does not launch;
            // the editor is built here from the captured intent instead.
            val edit = Robolectric.buildActivity(ActivityEdit::class.java, shadowOf(detail).nextStartedActivity).setup().get()
            edit.findViewById<EditText>(R.id.etValue).setText(value)
            // The menu item saves the value, and the editor finishes once the save is done.
            shadowOf(edit).clickMenuItem(R.id.gr)
            waitUntil { edit.isFinishing }
        }

        // The id card is edited last, so waiting for it also covers the phone edit made before it.
        waitUntil { detail.findViewById<TextView>(ViewIds.tvIdCard).text.toString() == "11010519491231002X" }
        assertEquals("13800138000", detail.findViewById<TextView>(ViewIds.tvPhone).text.toString())
        val stored = io { db.personnelInfoDao().getPersonnelInfoById("P1") }
        assertEquals("13800138000", stored?.phoneNumber)
        assertEquals("11010519491231002X", stored?.idCard)
    }

    @Test
    fun enrolmentWithEmptyOrDuplicateIdIsRefused() {
        io { db.personnelInfoDao().insert(PersonnelInfo("P1", "Alice")) }
        // There is no licence shadow and no service start here, because both refusals happen
        // before the face engine is used.
        val enrol = Robolectric.buildActivity(
            ActivityEnrollFace::class.java, ActivityEnrollFace.prepareIntent(App.instance(), "")
        ).setup().get()
        val number = enrol.findViewById<EditText>(R.id.etNumber)
        waitUntil { number.text.toString() == "DL000001" }
        enrol.findViewById<EditText>(R.id.etName).setText("Eve")
        // Switches the number to the custom option. The idle lets the screen react before the
        // first attempt.
        enrol.findViewById<View>(R.id.rbCustom).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        enrol.findViewById<View>(R.id.btStartEnroll).performClick()
        // The refusal is shown as a HintDialog, and its hint text is compared with the string
        // resource.
        waitUntil { hint(enrol) == enrol.getString(R.string.qs) }

        number.setText("P1")
        enrol.findViewById<View>(R.id.btStartEnroll).performClick()
        // P1 already exists, so the second attempt is refused with a different hint.
        waitUntil { hint(enrol) == enrol.getString(R.string.sk) }
        // A refused enrolment leaves the existing person unchanged and stores no row under the
        // proposed number.
        assertEquals("Alice", io { db.personnelInfoDao().getPersonnelInfoById("P1") }?.userName)
        assertNull(io { db.personnelInfoDao().getPersonnelInfoById("DL000001") })
    }

    /**
     * Returns the text of the newest HintDialog, or null when none is showing.
     */
    private fun hint(activity: ActivityEnrollFace): String? =
        activity.supportFragmentManager.fragments.filterIsInstance<HintDialog>().lastOrNull()?.arguments?.getString("hint")

}
