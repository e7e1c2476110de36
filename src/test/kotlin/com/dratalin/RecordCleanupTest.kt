/*
 * Runs the app's timed jobs through the real clock of MainScreenFragment. Each test sets a
 * scheduled time to the current wall-clock minute, shows the fragment in a FragmentActivity, and
 * steps the main looper until the job's effect appears. The clean-up test seeds the Room database
 * and the QR photo folder, then checks which photos and persons survive; the restart test checks
 * for a reboot intent. The LicensedAuth shadow applies to the whole class, and camera.dir is set
 * before the fragment starts and cleared after each test.
 */
package com.dratalin

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.dratalin.repo.db.AppDatabase
import kotlinx.coroutines.runBlocking
import mcv.facepass.auth.FacePassAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.time.Duration
import java.util.Calendar

/** The daily clean-up at the auto-clear time, as the verification screen's clock runs it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordCleanupTest.LicensedAuth::class])
class RecordCleanupTest {

    /** A person is removed through the face engine, which wants the licence. */
    @Implements(FacePassAuth::class)
    class LicensedAuth {
        companion object {
            @JvmStatic
            @Implementation
            fun getAuthStatus(): Boolean = true
        }
    }

    /**
     * Gives each test a fresh folder that is deleted afterwards, so camera folders never carry
     * over between tests.
     */
    @get:Rule
    val folder = TemporaryFolder()

    @After
    fun tearDown() {
        // System properties are JVM-wide, so a camera folder left set here would reach the next
        // test.
        System.clearProperty("camera.dir")
    }

    @Test
    fun atTheAutoClearTimeOldPhotosBeyondTheKeptCountAndExpiredPersonsGo() {
        val app = App.instance()
        // Nulling the private INSTANCE field through reflection makes getInstance build a new
        // database for this test's application rather than return one left by an earlier test.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // runBlocking waits for the suspending init, and the test requires it to report success
        // before any person is stored.
        assertTrue(runBlocking { FacePassManager.getInstance().init() })
        // no network: the daily device report of the same hour stays at home
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        SettingsHolder.expiredPersonnelClean = 1
        val dao = AppDatabase.getInstance(app).personnelInfoDao()
        // P1's validity lies in the past and P2's far in the future; only P1 is expected to be
        // removed.
        io {
            dao.insert(PersonnelInfo("P1", "Old", validityPeriod = "2020-01-01 00:00:00"))
            dao.insert(PersonnelInfo("P2", "Kept", validityPeriod = "2099-01-01 00:00:00"))
        }
        // QR visit photos, named by their time as the app names them; 2000 is the count kept
        val dir = File(LogoConfig.visitorQRCodePhotoDirectory).apply { mkdirs() }
        // The names carry 1765000000000 plus the index, so photos[0] has the oldest time. With
        // 2000 kept out of 2002, the two oldest (photos[0] and photos[1]) must go and photos[2]
        // through photos[2001] must stay.
        val photos = (1..2002).map { File(dir, "${1765000000000L + it}_Q$it.jpg").apply { writeBytes(byteArrayOf(1)) } }
        // the auto-clear time set to this minute, as Advanced settings row 8 sets it
        if (Calendar.getInstance().get(Calendar.SECOND) > 50) Thread.sleep(11_000)
        val now = Calendar.getInstance()
        DeviceUtils.updateAutoClearUpDataTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE))

        val camera = folder.newFolder("camera").apply { File(this, "vl").mkdirs(); File(this, "ir").mkdirs() }
        System.setProperty("camera.dir", camera.path)
        // Only created here, so the fragment can be added and GPIO set up before the activity
        // starts.
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).create()
        GpioManager.getInstance().initBaseGpio()
        screen.get().supportFragmentManager.beginTransaction().replace(android.R.id.content, MainScreenFragment()).commitNow()
        screen.start().resume().visible()

        // Waits up to 30 s of real time. Each pass advances the shadow clock 100 ms and sleeps 50
        // ms, so background threads make progress too. A timeout falls through to the assertions,
        // which then fail.
        val end = System.currentTimeMillis() + 30_000
        while ((photos[1].exists() || io { dao.getPersonnelInfoById("P1") } != null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        assertFalse(photos[0].exists())
        assertFalse(photos[1].exists())
        assertTrue(photos[2].exists())
        assertTrue(photos[2001].exists())
        assertFalse(io { dao.getPersonnelInfoById("P1") } != null)
        assertNotNull(io { dao.getPersonnelInfoById("P2") })
        // Tearing the screen down stops its clock, so it cannot run jobs into later tests.
        screen.pause().stop().destroy()
    }

    @Test
    fun atTheRestartTimeTheDeviceRestarts() {
        val app = App.instance()
        // the device has been up for over a minute
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        // the restart time set to this minute, as device settings row 4 sets it
        if (Calendar.getInstance().get(Calendar.SECOND) > 55) Thread.sleep(6_000)
        val now = Calendar.getInstance()
        DeviceUtils.DeviceHelper.updateRestartTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE))
        System.setProperty("camera.dir", folder.newFolder("camera").path)
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).create()
        screen.get().supportFragmentManager.beginTransaction().replace(android.R.id.content, MainScreenFragment()).commitNow()
        screen.start().resume().visible()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // nextStartedActivity takes the first intent started on the application; a null result
        // makes the assertion fail.
        assertEquals("android.intent.action.REBOOT", shadowOf(app).nextStartedActivity?.action)
        screen.pause().stop().destroy()
        DeviceUtils.DeviceHelper.updateRestartTime(-1, -1)
    }

    /** Room refuses the main thread. */
    private fun <T> io(block: () -> T): T {
        // The result is captured with runCatching and read only after join, so an exception thrown
        // by the block is rethrown on the test thread by getOrThrow.
        var result: Result<T>? = null
        Thread { result = runCatching(block) }.apply { start() }.join()
        return result!!.getOrThrow()
    }
}
