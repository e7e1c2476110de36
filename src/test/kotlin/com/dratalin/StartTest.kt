/*
 * Starts the app the way a launcher would, from the package's launch intent, and checks what
 * VerificationActivity shows: the splash, the fragment for the chosen verification style, the
 * activation overlay and the password login. Before each test a LicenceServer is created and its
 * address saved under ActivationFlavor.KEY_AUTH_SERVER, so activation requests go to it; the
 * server is closed after the test. The qualifiers fix an 800 by 1280 dp mdpi screen. The main
 * looper runs on the shadow clock but background threads run in real time, so the idle helper
 * advances both.
 */
package com.dratalin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dratalin.settings.activity.SettingActivity
import com.dratalin.verification.VerificationActivity
import mcv.facepass.auth.FacePassAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.licence.LicenceServer
import java.time.Duration

/** The start: the launcher as Robolectric starts it, its splash, screen styles, activation overlay and password login. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
class StartTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var licenceServer: LicenceServer

    @Before
    fun pointActivationAtTheLicenceServer() {
        licenceServer = LicenceServer()
        PreferenceStore.putString(ActivationFlavor.KEY_AUTH_SERVER, licenceServer.address)
    }

    @After
    fun stopLicenceServer() = licenceServer.close()

    private fun launch(): FragmentActivity {
        // Fails at once if the launch intent resolves to any class other than
        // VerificationActivity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(VerificationActivity::class.java.name, intent.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        // Passes a copy of the launch intent; setup runs create, start, resume and visible before
        // returning.
        return Robolectric.buildActivity(cls, Intent(intent)).setup().get() as FragmentActivity
    }

    /** Runs the main looper for [millis] of clock time, giving background threads real time too. */
    private fun idle(millis: Long) {
        repeat((millis / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Null once the overlay has been removed, or if it was never added.
     */
    private fun activation(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<ActivationFragment>().firstOrNull()

    @Test
    fun splashGoesAfterFourSecondsAndTheStyleOneScreenIsInPlace() {
        SettingsHolder.settings.verificationStyle = 1
        val activity = launch()
        // setup() itself runs the clock for about 2 s of the 4
        assertTrue(SystemClock.uptimeMillis() < 4000)
        assertNotNull(activity.findViewById<View>(R.id.splash))
        // Added to the roughly 2 s that setup ran, 2500 ms takes the clock past the 4 s mark.
        idle(2500)
        assertNull(activity.findViewById<View>(R.id.splash))
        assertTrue(activity.supportFragmentManager.findFragmentByTag("1") is MainScreenFragment)
    }

    @Test
    fun styleFiveShowsRecognitionFragment() {
        SettingsHolder.settings.verificationStyle = 5
        val activity = launch()
        idle(500)
        // The tag is the style number as text, here "5".
        assertTrue(activity.supportFragmentManager.findFragmentByTag("5") is RecognitionFragment)
    }

    @Test
    fun activationOverlayStaysWithTheErrorWhenTheLicenceIsRefused() {
        val activity = launch()
        idle(500)
        val overlay = activation(activity)
        assertNotNull(overlay)
        val view = overlay!!.requireView()

        view.findViewById<View>(R.id.btActivation).performClick()
        val deadline = System.currentTimeMillis() + 10_000
        // Waits up to 10 s of real time for the overlay's request to reach the server. The extra
        // 300 ms let the refusal reach the hint text.
        while (licenceServer.requests.isEmpty() && System.currentTimeMillis() < deadline) idle(100)
        idle(300)

        assertEquals(1, licenceServer.requests.size)
        assertTrue(licenceServer.requests[0]["auth_msg"]!!.isNotEmpty())
        assertEquals(app.getString(R.string.ap), view.findViewById<TextView>(R.id.tvHint).text.toString())
        assertTrue(overlay.isAdded)
        // After the refusal, neither the app's flag nor the engine's status reports authorised.
        assertFalse(SettingsHolder.isFacePassAuthorize)
        assertFalse(FacePassAuth.getAuthStatus())

        // the skip link removes the overlay and leaves the device unauthorised
        view.findViewById<View>(R.id.tvJumpOver).performClick()
        idle(200)
        assertNull(activation(activity))
        assertFalse(SettingsHolder.isFacePassAuthorize)
    }

    @Test
    fun passwordOpensSettingsAndRefusesAWrongOrEmptyOne() {
        SettingsHolder.settings.password = "2468"
        val activity = launch()
        // 4200 ms carries the clock past the 4 s splash before the long-click on flParent.
        idle(4200)
        assertTrue(activity.findViewById<View>(ViewIds.flParent).performLongClick())
        idle(500)
        val login = activity.supportFragmentManager.fragments.filterIsInstance<LoginPasswordFragment>().single()
        val view = login.requireView()
        val password = view.findViewById<AppCompatEditText>(ViewIds.etPassword)
        val sure = view.findViewById<View>(ViewIds.btSure)

        // With the field empty, the hint must change to R.string.gk and no activity may start.
        sure.performClick()
        idle(100)
        assertEquals(app.getString(R.string.gk), password.hint.toString())
        assertNull(shadowOf(activity).nextStartedActivity)

        Thread.sleep(600) // past the double-click guard
        password.setText("1357")
        sure.performClick()
        idle(100)
        assertEquals(app.getString(R.string.kp), password.hint.toString())
        assertNull(shadowOf(activity).nextStartedActivity)

        // the stored password typed on the dial pad
        val keys = view.findViewById<RecyclerView>(ViewIds.rvKeyboard)
        // Each digit key is found by its text among the pad's laid-out children; clicking it
        // appends that digit to the field.
        for (digit in "2468") {
            (0 until keys.childCount).map { keys.getChildAt(it) as TextView }
                .first { it.text.toString() == digit.toString() }.performClick()
        }
        assertEquals("2468", password.text.toString())
        Thread.sleep(600)
        sure.performClick()
        idle(100)
        val started = shadowOf(activity).nextStartedActivity
        // The correct password starts SettingActivity and leaves userType at 0.
        assertEquals(SettingActivity::class.java.name, started.component!!.className)
        assertEquals(0, SettingsHolder.settings.userType)
    }
}
