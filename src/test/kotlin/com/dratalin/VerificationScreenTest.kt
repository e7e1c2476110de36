/*
 * Drives the device's verification screens end to end under Robolectric with native graphics. Each
 * test sets up its inputs: people in the face library and database, a face or QR image in the
 * camera folder, a card on the Wiegand line, an ID-card folder or a pseudo-terminal thermometer.
 * It then hosts one style fragment in a bare FragmentActivity and advances the main looper while
 * background threads run. It waits until screen text, a GPIO value or a database row shows the
 * outcome. setUp resets the shared state before each test, and tearDown destroys the activity and
 * thermometer and clears the system properties.
 */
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
import com.dratalin.verification.temperature.BodyTemperatureCalibrationActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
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
import standin.wiegand.WiegandLine
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/**
 * The verification screens as VerificationActivity hosts them (GPIO set up, the style's fragment in the
 * content), on the licensed face engine stand-in, with the camera stand-in showing a face photo; the
 * door's readers in their modes (Wiegand line stand-in, ID-card reader folder, QR code in front of the
 * camera, thermometer on a pseudo-terminal) and the calibration screen reached from the login panel.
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

    /**
     * Gives each test a fresh directory tree that JUnit deletes afterwards, so camera images and
     * reader files never carry over between tests.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * The folder whose 1.png is the visible-light picture; show, showFromAfar and showCode replace
     * that file to change what is in view.
     */
    private lateinit var vlDir: File
    /**
     * Set by host and by the calibration test so that tearDown and screenshot can reach the one
     * activity currently alive; eachStyleDraws destroys it and clears it between styles.
     */
    private var activity: ActivityController<FragmentActivity>? = null
    /**
     * Kept only so that tearDown can close the pseudo-terminal the reader thread is blocked on.
     */
    private var thermometer: PseudoTerminal? = null

    /** What the thermometer answers to the query A5 35 02 DC. */
    @Volatile
    private var answer = ByteArray(0)
    /**
     * A getter rather than a stored value, so it always returns the application Robolectric built
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The camera folder gets vl and ir subfolders, and camera.dir points at it before anything
        // is hosted that could read it.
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
            // With INSTANCE null, the next getInstance call builds a new database for this test
            // instead of reusing a closed one from the previous test.
            it.set(null, null)
        }
        // The face engine must be up before the library is cleared below, since mFacePassHandler
        // is dereferenced with !!.
        assertTrue(runBlocking { FacePassManager.getInstance().init() })
        // the face library lives on between tests: start from an empty one
        FacePassManager.getInstance().mFacePassHandler!!.clearAllGroupsAndFaces()
        // Clearing removed all groups, so the local groups are set up again; enroll later binds
        // faces to the "facepass" group.
        FacePassManager.getInstance().initFaceLocalGroups()
        WiegandLine.reset()
    }

    @After
    fun tearDown() {
        // The activity is destroyed before the thermometer closes, so the screen stops its queries
        // while the port still answers.
        activity?.pause()?.stop()?.destroy()
        thermometer?.close()
        System.clearProperty("camera.dir")
        System.clearProperty("idcard.dir")
    }

    /**
     * An enrolled face in front of the b3 screen must show the name, set GPIO 1 and leave a record
     * under the user id.
     */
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
        // A validity date in the past, where enroll defaults to "0"; the name still shows, but
        // GPIO 1 stays 0 and no record is written.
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
        // A window from 00:00 to 23:59 covers the test at any time of day; it is switched off
        // again at the end, because the setting outlives the test.
        DeviceUtils.updateDisableState(true, "00:00", "23:59")
        show(ANNA)
        val screen = host(RecognitionFragment2())
        // A fixed 3000 ms of looper time instead of waitFor, because the expected outcome is that
        // nothing changes.
        run(3000)
        assertEquals(app.getString(R.string.kc), text(screen, R.id.tvName))
        assertEquals(0, gpio(1))
        assertTrue(records().isEmpty())
        DeviceUtils.updateDisableState(false)
    }

    @Test
    fun aRepeatOfTheSameFaceInsideTheIntervalIsIgnored() {
        // After the first pass, another 3000 ms of running with the same face still in view must
        // not add a second record while this interval applies.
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
        // 100 ms of looper time is enough for the local broadcast to reach its receiver and switch
        // the GPIO.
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
            // Drops the splash so the screenshot shows the style's own layout, with the camera
            // image view hidden.
            fragment.onRemoveSplash()
            run(500)
            assertEquals(View.GONE, screen.findViewById<View>(R.id.ivCamera).visibility)
            screenshot("verification-$layout.png")
            activity?.pause()?.stop()?.destroy()
            activity = null
        }
    }

    @Test
    fun aKnownCardOnTheWiegandLineOpensTheDoorAnUnknownOneIsRefused() {
        // face or card, read on the Wiegand line
        SettingsHolder.verificationMode = 2
        // Read type 1 selects the Wiegand line as the card source; with write type 1 the card is
        // sent on, which the check on WiegandLine.written confirms.
        SettingsHolder.readCardType = 1
        // a pass is sent on to the access controller as Wiegand 26
        SettingsHolder.isOpenDoorCardExport = true
        SettingsHolder.writeCardType = 1
        io { AppDatabase.getInstance(app).personnelInfoDao().insert(PersonnelInfo(userId = "DL0003", userName = "Carol", cardNumber = "BC614E")) }
        val screen = host(MainScreenFragment())

        // An unregistered number goes first, so the refusal is seen while GPIO 1 has not yet been
        // switched by a pass.
        WiegandLine.transmit("777")
        assertTrue("unknown card not refused", waitFor { text(screen, R.id.tvHint) == app.getString(R.string.card_not_registered) })
        assertEquals(0, gpio(1))

        // 12345678 is BC614E
        WiegandLine.transmit("12345678")
        assertTrue("no pass shown", waitFor { text(screen, R.id.btName).contains("Carol") })
        assertEquals(1, gpio(1))
        // Exactly one frame goes out, and only for the accepted card; the refused card writes
        // nothing.
        assertEquals(listOf("26:BC614E"), WiegandLine.written)
        assertTrue("no pass record", waitFor { records().contains("DL0003") })
    }

    @Test
    fun anIdCardAndTheHoldersFaceMatchAndLeaveAVisitorRecord() {
        // The reader folder holds the card fields as properties plus the holder's photo; the photo
        // is the same ANNA image the camera sees, so the two faces match.
        SettingsHolder.idCardModel = 1
        val reader = folder.newFolder("reader")
        File(reader, "card.properties").writeText(
            "peopleName=Anna\nsex=F\npeople=Han\naddr=1 Gate Road\nidCard=110101199001011234\n" +
                "department=City Office\nstrartDate=20200101\nendDate=20400101\nbirthDay=19900101\n"
        )
        File(reader, "photo").outputStream().use { bitmap(ANNA).compress(Bitmap.CompressFormat.PNG, 100, it) }
        System.setProperty("idcard.dir", reader.path)
        show(ANNA)
        val screen = host(FaceVerificationFragment())
        assertTrue("no match shown", waitFor { text(screen, R.id.tvVerificationStatus) == app.getString(R.string.fw) })
        assertEquals("Anna", text(screen, R.id.tvUsername))
        assertEquals(1, gpio(1))
        // The visitor record is found by the ID number written in card.properties.
        assertTrue("no visitor record", waitFor { column("SELECT id_number FROM visitor_verification_record").contains("110101199001011234") })
        screenshot("verification-b6-idcard.png")
    }

    @Test
    fun aValidVisitorQrCodeAdmitsAndIsRecordedAnExpiredOneIsRefused() {
        SettingsHolder.isIdentifyQR = true
        // The platform id "7" matches the first field that visitorCode encodes.
        SettingsHolder.qrPlatformId = "7"
        val now = DeviceUtils.getSecondTimestamp()
        // Valid from an hour ago to an hour ahead, so the current second lies inside the window.
        showCode(visitorCode(41, now - 3600, now + 3600))
        val screen = host(MainScreenFragment())
        assertTrue("no visitor pass shown", waitFor { text(screen, R.id.btName).contains(app.getString(R.string.h5)) })
        assertEquals(1, gpio(1))

        // Replacing the code in view makes the same screen read a second one that ended an hour
        // ago; only id 41 may appear among the visits.
        showCode(visitorCode(42, now - 7200, now - 3600))
        assertTrue("expired code not refused", waitFor { text(screen, R.id.tvHint) == app.getString(R.string.h1) })
        val visits = column("SELECT qr_code_id FROM ir_qr_visit_record")
        assertTrue(visits.contains("41"))
        assertFalse(visits.contains("42"))
    }

    @Test
    fun aScannerGunVisitorCodeAdmitsAndIsRecordedAnExpiredOneIsRefused() {
        // the custom project reads visitor codes (Base64 "name##begin##end##id") with a scanner gun that types them
        PreferenceStore.putInt("key_custom_projects", 1)
        SettingsHolder.isIdentifyQR = true
        // A stranger's face in view means any pass shown can only come from the scanned code.
        show(STRANGER)
        val now = DeviceUtils.getSecondTimestamp()
        val fragment = MainScreenFragment()
        val screen = host(fragment)
        val visits = { column("SELECT qr_code_id FROM ir_qr_visit_record").size }
        // A count is taken first, so the test checks added rows rather than an absolute number.
        val before = visits()
        scan(fragment, "Dave##${now - 3600}##${now + 3600}##V1")
        assertTrue("no visitor pass shown", waitFor { text(screen, R.id.btName).contains("Dave") })
        assertEquals(1, gpio(1))
        assertTrue("no visit record", waitFor { visits() == before + 1 })

        // This code ended an hour ago; the row count must stay at before + 1.
        scan(fragment, "Erin##${now - 7200}##${now - 3600}##Erin")
        assertTrue("expired code not refused", waitFor { text(screen, R.id.tvHint) == app.getString(R.string.h1) })
        assertEquals(before + 1, visits())
    }

    @Test
    fun aNormalTemperatureIsShownAndLetThrough() {
        enroll("DL0001", "Alice", ANNA)
        thermometer(36.6f)
        // Turns on speaking the temperature, which the voice check below relies on.
        SettingsHolder.isPlayBodyTemperature = true
        // The face is shown at half size, because measuring uses its own face-size window.
        showFromAfar(ANNA)
        val screen = host(FaceVerificationFragment())
        assertTrue("no pass shown", waitFor { text(screen, R.id.tvUsername) == "Alice" })
        assertEquals(app.getString(R.string.rz, "36.6"), text(screen, R.id.tvTopStrongReminder))
        assertEquals(1, gpio(1))
        // spoken: 36 (voice 436) and 6 (voice 506)
        val voices = shadowOf(VoicePlayer.getInstance().mSoundPool)
        assertTrue("temperature not spoken", waitFor { voices.wasResourcePlayed(R.raw.ak) && voices.wasResourcePlayed(R.raw.ay) })
        // Rounding in SQL to one decimal hides float storage error, so 36.6 compares as text.
        assertTrue("no pass record", waitFor { column("SELECT round(body_temperature, 1) FROM verification_record").contains("36.6") })
    }

    @Test
    fun aFeverIsShownAndRefused() {
        enroll("DL0001", "Alice", ANNA)
        // Above the fever level, the same R.string.rz text appears both as the status and as the
        // top reminder, and GPIO 1 is not switched.
        thermometer(38.2f)
        showFromAfar(ANNA)
        val screen = host(FaceVerificationFragment())
        val fever = app.getString(R.string.rz, "38.2")
        assertTrue("no fever shown", waitFor { text(screen, R.id.tvVerificationStatus) == fever })
        assertEquals(fever, text(screen, R.id.tvTopStrongReminder))
        assertEquals(0, gpio(1))
    }

    @Test
    fun theCalibrationScreenFromTheLoginPanelStoresItsCorrection() {
        SettingsHolder.bodyTemperatureCorrectionValue = 0f
        thermometer(35.0f)
        SettingsHolder.bodyTemperatureDetectMode = 0
        showFromAfar(ANNA)
        val login = LoginPasswordFragment()
        // The login panel is hosted on its own, because it is not a BaseVerificationFragment as
        // host requires.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        activity = controller
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, login).commitNow()
        login.requireView().findViewById<View>(R.id.btBodyTemperatureCalibration).performClick()
        // A real sleep, because the guard is timed on the wall clock, which the looper's fake
        // clock does not move.
        Thread.sleep(600) // past the double-click guard
        login.requireView().findViewById<View>(R.id.tvClickToStartCalibration).performClick()
        // Robolectric does not launch the activity; the intent is taken from the shadow and used
        // to build the calibration screen with it.
        val started = shadowOf(controller.get()).nextStartedActivity
        assertEquals(BodyTemperatureCalibrationActivity::class.java.name, started.component!!.className)

        val calibration = Robolectric.buildActivity(BodyTemperatureCalibrationActivity::class.java, started).setup()
        try {
            val correction = calibration.get().findViewById<View>(R.id.correctionValueEdit)
            val shown = calibration.get().findViewById<TextView>(R.id.tvBodyTemperature)
            // a face in front unlocks the editors; the reading is shown plus one degree
            assertTrue("editing not unlocked", waitFor { correction.findViewById<View>(R.id.btAdd).isSelected })
            assertTrue("no reading shown", waitFor { shown.text.toString() == "36.0" })
            correction.findViewById<View>(R.id.btAdd).performClick()
            // A single click moves the correction from 0 by 0.1, which shows in the settings, the
            // value label and the reading (36.0 to 36.1).
            assertEquals(0.1f, SettingsHolder.bodyTemperatureCorrectionValue, 0.001f)
            assertEquals("+0.1", correction.findViewById<TextView>(R.id.tvValue).text.toString())
            assertEquals("36.1", shown.text.toString())
        } finally {
            // The calibration activity is destroyed even when an assertion fails, since tearDown
            // only knows the login panel's controller.
            calibration.pause().stop().destroy()
        }
    }

    // ---- the device as a tester sets it up ----

    /** A thermometer on a pseudo-terminal named by the port setting, answering each query with [body] on a 25 °C scene. */
    private fun thermometer(body: Float) {
        // Detect mode 2 and port type 2 select a serial thermometer on the port named by the
        // pseudo-terminal's path.
        val device = PseudoTerminal().also { thermometer = it }
        SettingsHolder.bodyTemperatureDetectMode = 2
        SettingsHolder.bodyTemperatureSerialPortType = 2
        SettingsHolder.bodyTemperatureSerialPort = device.path
        // The reply is built once here; answer is @Volatile because the reader thread reads it.
        answer = frame(body)
        // Daemon thread: it reads four bytes at a time and answers the known query after 100 ms.
        // Any other bytes are ignored, and any exception, such as a read on a closed terminal,
        // ends the loop.
        Thread {
            try {
                while (true) {
                    val command = device.read(4).map { it.toInt() and 0xFF }
                    if (command == listOf(0xA5, 0x35, 0x02, 0xDC)) {
                        Thread.sleep(100)
                        device.write(answer)
                    }
                }
            } catch (_: Exception) {
            }
        }.apply { isDaemon = true }.start()
    }

    /**
     * A 1544-byte frame: 5A 5A 02 06, 768 pixel temperatures in hundredths of a degree (low byte
     * first) at 25 °C with a face whose three warmest distinct pixels are [body] + 0.2, + 0.1 and
     * [body], the probe at 34.18 °C, two spare bytes.
     */
    private fun frame(body: Float): ByteArray {
        // 4 header bytes, 768 pixels at 2 bytes each (1536) and the probe at 1540 make 1542, and
        // the two spare bytes make 1544.
        val pixels = IntArray(768) { 2500 }
        val hundredths = Math.round(body * 100)
        // Pixels 300 to 339 form the face. For body 36.6, hundredths is 3660, and i % 3 of 0, 1
        // and 2 gives 3680, 3670 and 3660.
        for (i in 300 until 340) pixels[i] = hundredths - (i % 3) * 10 + 20
        val bytes = ByteArray(1544)
        byteArrayOf(0x5A, 0x5A, 0x02, 0x06).copyInto(bytes)
        pixels.forEachIndexed { i, t ->
            bytes[4 + i * 2] = (t and 0xFF).toByte()
            bytes[5 + i * 2] = (t shr 8).toByte()
        }
        // 3418 in hundredths is the 34.18 °C probe, stored low byte first like the pixels.
        bytes[1540] = (3418 and 0xFF).toByte()
        bytes[1541] = (3418 shr 8).toByte()
        return bytes
    }

    /**
     * A single-use visitor code: platform, code id, uses, start, end (seconds), device serials,
     * check number, each number in base 36.
     */
    private fun visitorCode(qrCodeId: Long, start: Long, end: Long): String {
        val fields = listOf(7L, qrCodeId, 0L, start, end)
        // The Kotlin infix xor binds looser than the arithmetic, so this is (4 * sum + 12 + 4 - 2)
        // xor 8.
        val check = 4L * fields.sum() + 12 + 4L - 2 xor 8L
        // The serial number is appended as text, not in base 36, and all fields are joined with
        // "&".
        return (fields.map { it.toString(36) } + DeviceUtils.getSerialNumber() + check.toString(36)).joinToString("&")
    }

    /** The scanner gun types the code in Base64 and Enter, as VerificationActivity hands its keys to the screen. */
    private fun scan(fragment: BaseVerificationFragment, text: String) {
        // NO_WRAP keeps line breaks out of the Base64, so the only Enter typed is the final one.
        val code = android.util.Base64.encodeToString(text.toByteArray(), android.util.Base64.NO_WRAP)
        // The virtual keyboard map turns each character into the key events that type it,
        // including shift for capitals.
        val keys = android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(code.toCharArray())
        // Every event must be taken by the fragment; a false return would mean a key went unread.
        for (key in keys) assertTrue(fragment.dispatchKeyEvent(key))
        for (action in listOf(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP)) {
            assertTrue(fragment.dispatchKeyEvent(android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_ENTER)))
        }
    }

    /** The camera looks at this code, in the middle of a white frame of the preview size. */
    private fun showCode(text: String) {
        val width = CameraConfig.instance.VLWidth
        val height = CameraConfig.instance.VLHeight
        // The code is drawn 300 by 300 and centred by offsetting each pixel by half the difference
        // in width and height. Pixels outside the matrix stay white.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until height) for (x in 0 until width) {
            val mx = x - (width - matrix.width) / 2
            val my = y - (height - matrix.height) / 2
            val black = mx in 0 until matrix.width && my in 0 until matrix.height && matrix[mx, my]
            image.setRGB(x, y, if (black) 0 else 0xFFFFFF)
        }
        val file = File(vlDir, "1.png")
        // The image is written to a temporary name and then renamed, so 1.png never holds a
        // half-written picture.
        ImageIO.write(image, "png", File(vlDir, "next.png.tmp"))
        File(vlDir, "next.png.tmp").renameTo(file)
    }

    /** A person in the face library and the personnel table, as an enrolment leaves them. */
    private fun enroll(userId: String, name: String, face: IntArray, validityPeriod: String = "0") {
        val handler = FacePassManager.getInstance().mFacePassHandler!!
        // A result of 0 is required; the face token returned is both bound to the group and stored
        // as a string next to the user id.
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
        // Each grey level g is copied into red, green and blue, so 120 becomes 0x787878.
        image.setRGB(0, 0, W, H, face.map { it shl 16 or (it shl 8) or it }.toIntArray(), 0, W)
        ImageIO.write(image, "png", File(vlDir, "1.png"))
    }

    /** The camera looks at this face from twice as far, where the thermometer measures (face-size window). */
    private fun showFromAfar(face: IntArray) {
        // A 640 by 480 picture in background grey, with the face drawn at (160, 120), so it takes
        // half the width and height.
        val image = BufferedImage(2 * W, 2 * H, BufferedImage.TYPE_INT_RGB)
        val background = 120 shl 16 or (120 shl 8) or 120
        for (y in 0 until 2 * H) for (x in 0 until 2 * W) image.setRGB(x, y, background)
        image.setRGB(W / 2, H / 2, W, H, face.map { it shl 16 or (it shl 8) or it }.toIntArray(), 0, W)
        ImageIO.write(image, "png", File(vlDir, "1.png"))
    }

    /**
     * The activity is only created before the fragment is committed, and GPIO is set up first, so
     * the fragment starts on a ready device.
     */
    private fun host(fragment: BaseVerificationFragment): View {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).create()
        activity = controller
        GpioManager.getInstance().initBaseGpio()
        controller.get().supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, fragment, "style").commitNow()
        // start, resume and visible give the views a size and attach them before the first 200 ms
        // of looper time.
        controller.start().resume().visible()
        run(200)
        return fragment.requireView()
    }

    private fun gpio(id: Int) = GpioManager.getInstance().getValue(id)

    private fun records(): List<String> = column("SELECT user_id FROM verification_record")

    private fun column(sql: String): List<String> = io {
        val cursor = AppDatabase.getInstance(app).openHelper.readableDatabase.query(sql)
        // The cursor is closed after reading; each row's first column is collected as text, and
        // null stops the sequence.
        cursor.use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
    }

    /** Room refuses the main thread. */
    private fun <T> io(block: () -> T): T {
        // The block runs on a new thread and join waits for it; a failure is kept in the Result
        // and rethrown on the caller's thread.
        var result: Result<T>? = null
        Thread { result = runCatching(block) }.apply { start() }.join()
        return result!!.getOrThrow()
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** Runs the main looper and the recognition threads together until the condition holds or 15 s pass. */
    private fun waitFor(condition: () -> Boolean): Boolean {
        // Wall-clock time, not looper time: each round advances the looper by 100 ms and sleeps
        // about 40 ms. The condition is checked after each round, so at least one round runs.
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
            // 50 ms of fake time per step with a 20 ms real sleep lets recognition threads run
            // between steps. A request that is not a multiple of 50 rounds up, so 120 runs three
            // steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
            left -= 50
        }
    }

    private fun screenshot(name: String) {
        // Without a hosted activity no screenshot is taken. Sizes are at least 1 because
        // Bitmap.createBitmap rejects a width or height of zero.
        val root = (activity ?: return).get().window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The screenshot.dir property overrides the default target/screens folder, which is
        // created when missing.
        val dir = File(System.getProperty("screenshot.dir", "target/screens")).apply { mkdirs() }
        File(dir, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        dump(root, 0)
    }

    private fun dump(v: View, depth: Int) {
        // A view without an id prints no id; one whose name cannot be looked up prints "?".
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("?") else ""
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + (if (id.isNotEmpty()) " #$id" else "") + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    /**
     * The grey levels become opaque pixels with 0xff alpha, the same colouring show uses for the
     * camera image.
     */
    private fun bitmap(grey: IntArray): Bitmap =
        Bitmap.createBitmap(grey.map { 0xff shl 24 or (it shl 16) or (it shl 8) or it }.toIntArray(), W, H, Bitmap.Config.ARGB_8888)

    companion object {
        // Every face array is W × H, indexed y * W + x, and show and bitmap both read it with this
        // width.
        private const val W = 320
        private const val H = 240

        /** Grey levels of a drawn face: an oval with eyes, nose and mouth on a plain background. */
        private val ANNA = IntArray(W * H) { i ->
            val x = i % W
            val y = i / W
            // An oval centred at (160, 120) with a half-width of 60 and a half-height of 80. Eyes
            // are radius-8 discs at (138, 100) and (182, 100), and the skin darkens from 180 at y
            // 40 to 140 at y 200.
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
            // The oval is wider (75) and shorter (70) than ANNA's. The skin brightens across x,
            // from 90 at x 85 to 140 at x 235.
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
