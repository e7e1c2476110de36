/*
 * Drives SettingActivity under Robolectric with native graphics, covering three flows: clearing
 * all data from the advanced tab, a static IP entry on the first tab, and the recognition level
 * reaching the face engine. Each test starts from fresh FacePassManager and AppDatabase singletons
 * and a square visible-light camera size. Room work runs on one worker thread through io.
 * idleUntil alternates main looper idles with short sleeps until its condition holds. Row clicks
 * go through row, which lays out the list before looking up the holder, and choose answers the
 * latest popup menu.
 */
package com.dratalin

import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dratalin.repo.bean.PersonnelInfoBean
import com.google.android.material.tabs.TabLayout
import com.dratalin.repo.db.AppDatabase
import com.dratalin.settings.activity.SettingActivity
import com.dratalin.settings.widget.InputNetworkEditText
import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import mcv.facepass.auth.FacePassAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/** The settings screen as the password login opens it: its menu and the advanced settings it adds. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingActivityTest {

    @Implements(FacePassAuth::class)
    class LicensedAuth {
        companion object {
            @JvmStatic
            @Implementation
            fun getAuthStatus(): Boolean = true
        }
    }

    /**
     * One thread serialises every database call off the main thread; it is shut down in close.
     */
    private val worker = Executors.newSingleThreadExecutor()
    private val db get() = AppDatabase.getInstance(App.instance())

    private fun <T> io(block: () -> T): T = worker.submit(Callable(block)).get()

    /**
     * Gives up after 30 s. The final assertTrue then re-evaluates the condition, so a timeout
     * fails the test instead of passing silently.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    @Before
    fun fresh() {
        // Nulling each INSTANCE field through reflection makes the next getInstance build a new
        // object for this test's application.
        for (type in listOf(FacePassManager::class.java, AppDatabase::class.java)) {
            type.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        // Set before startPersonnelService runs in any test, so the face engine starts with this
        // camera size.
        CameraConfig.instance.visibleLightWidth = FACE_SIZE
        CameraConfig.instance.visibleLightHeight = FACE_SIZE
    }

    @After
    fun close() {
        worker.shutdown()
    }

    @Test
    @Config(shadows = [LicensedAuth::class])
    fun clearAllDataEmptiesTheTablesAndTheFaceLibrary() {
        startPersonnelService()
        // addPersonnel must return 0. One face token must then be stored and the drawn face
        // recognised as P1; this baseline shows the later null comes from clearing.
        assertEquals(0, io {
            PersonnelDataHelper.addPersonnel(PersonnelInfoBean(userId = "P1", name = "Alice", vlFaceTemplate = base64Png(drawnFace())))
        })
        assertEquals(1, io { db.faceTokenDao.getFaceTokenByUserId("P1") }.size)
        assertEquals("P1", recognise(drawnFace()))

        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Opens R.id.tn through the activity's options menu; the test then expects an
        // AdvancedSettingsFragment among the fragments.
        shadowOf(activity).clickMenuItem(R.id.tn)
        shadowOf(Looper.getMainLooper()).idle()
        val advanced = activity.supportFragmentManager.fragments.first { it is AdvancedSettingsFragment }
        val list = advanced.requireView().findViewById<RecyclerView>(ViewIds.rvList)
        // The rows arrive after the view is created, so the list is laid out only once the adapter
        // holds items.
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(0, 0)
        list.layout(0, 0, 1080, 8000)
        val items = (list.adapter as MultiTypeAdapter).items
        // The cast assumes every item in this list is a DiscernItem. Row id 6 opens a confirmation
        // dialog, whose positive button is pressed next.
        list.findViewHolderForAdapterPosition(items.indexOfFirst { (it as DiscernItem).id == 6 })!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The clearing finishes in the background, so the test polls until P1 is gone from the
        // personnel table.
        idleUntil { io { db.personnelInfoDao().getPersonnelInfoById("P1") } == null }
        assertNull(io { db.personnelInfoDao().getPersonnelInfoById("P1") })
        assertTrue(io { db.faceTokenDao.getFaceTokenByUserId("P1") }.isEmpty())
        // A null from recognise shows the face library was emptied along with the tables.
        assertNull(recognise(drawnFace()))
    }

    @Test
    fun staticIpWithAValidAddressIsStoredAndAnInvalidMaskIsRefused() {
        // Starts from type 0, so the change to 1 after choosing R.id.bm is observable.
        SettingsHolder.settings.deviceIPType = 0
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val tab = activity.supportFragmentManager.fragments.first { it is SettingFragment }
        val list = tab.requireView().findViewById<RecyclerView>(ViewIds.rvList)
        val adapter = list.adapter as MultiTypeAdapter
        idleUntil { adapter.itemCount > 0 }

        row(list) { it is SettingItem && it.id == 1 }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        choose(R.id.bm)
        assertEquals(1, SettingsHolder.settings.deviceIPType)
        // The address row appears only after the type change, and asynchronously, so the test
        // waits for a NetworkInfoBean item.
        idleUntil { adapter.items.any { it is NetworkInfoBean } }

        val network = row(list) { it is NetworkInfoBean }
        type(network, ViewIds.etIP, "10.20.30.40")
        type(network, ViewIds.etSubnetMask, "255.255.255.0")
        type(network, ViewIds.etDefaultGateway, "10.20.30.1")
        network.findViewById<View>(R.id.qw).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A valid entry gives R.string.fd as the toast and stores all three addresses.
        assertEquals(activity.getString(R.string.fd), ShadowToast.getTextOfLatestToast())
        assertEquals("10.20.30.40", SettingsHolder.settings.ipAddress)
        assertEquals("255.255.255.0", SettingsHolder.settings.smAddress)
        assertEquals("10.20.30.1", SettingsHolder.settings.dgAddress)

        type(network, ViewIds.etSubnetMask, "255.0.255.0")
        network.findViewById<View>(R.id.qw).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.invalid_subnet_mask), ShadowToast.getTextOfLatestToast())
        assertEquals("255.255.255.0", SettingsHolder.settings.smAddress)
    }

    @Test
    @Config(shadows = [LicensedAuth::class])
    fun recognitionLevelIsStoredAndReachesTheFaceEngine() {
        System.clearProperty("camera.dir")
        // With -3f stored, the test expects the engine to start at DeviceConfig.LEVEL_NORMAL.
        SettingsHolder.settings.confidenceLevel = -3f
        startPersonnelService()
        val engine = FacePassManager.getInstance().mFacePassHandler!!
        assertEquals(DeviceConfig.LEVEL_NORMAL, engine.config.searchThreshold)
        // the verification screen the password login leaves behind the settings
        val verification = Robolectric.buildActivity(FragmentActivity::class.java).create()
        verification.get().supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, MainScreenFragment(), "style").commitNow()
        verification.start().resume().pause()
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup()
        verification.stop()

        // Tab index 1 holds FaceDiscernSettingFragment; selecting it creates the fragment the next
        // lines look for.
        settings.get().findViewById<TabLayout>(ViewIds.tabLayout).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val tab = settings.get().supportFragmentManager.fragments.first { it is FaceDiscernSettingFragment }
        val list = tab.requireView().findViewById<RecyclerView>(ViewIds.rvList)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        row(list) { it is SettingItem && it.id == 7 }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        choose(R.id.hm)
        assertEquals(DeviceConfig.LEVEL_PRECISION, SettingsHolder.settings.confidenceLevel)

        // back to the verification screen: the settings publish their changes as they stop
        settings.pause()
        verification.start().resume()
        settings.stop()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(DeviceConfig.LEVEL_PRECISION, engine.config.searchThreshold)
        verification.pause().stop().destroy()
    }

    /** The laid-out row of the first item that matches. */
    private fun row(list: RecyclerView, match: (Any) -> Boolean): View {
        // Lays out the list on every call, since rows may have been added since the last layout;
        // with no match, indexOfFirst gives -1 and the !! throws.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 8000)
        val position = (list.adapter as MultiTypeAdapter).items.indexOfFirst(match)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun choose(itemId: Int) {
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types a dotted address into the four boxes of an address field. */
    private fun type(row: View, fieldId: Int, address: String) {
        val field = row.findViewById<InputNetworkEditText>(fieldId)
        // Keeps only the EditText children, in child order. The dotted parts fill them by index,
        // so an address with more parts than boxes throws.
        val boxes = (0 until field.childCount).map { field.getChildAt(it) }.filterIsInstance<EditText>()
        address.split(".").forEachIndexed { i, part -> boxes[i].setText(part) }
    }
}
