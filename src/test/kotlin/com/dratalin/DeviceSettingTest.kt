/*
 * Drives the device-settings page as a user would. open hosts the fragment in a bare activity and
 * polls until the view model has filled the adapter, and row then lays out the list so that each
 * row id maps to a bound item view. Clicks, popup choices and time-dialog confirmations each idle
 * the main looper afterwards, so the fragment's handlers finish before the asserts read
 * SettingsHolder, DeviceConfig.accessor or the adapter's items. Every test must call open first,
 * because the helpers read the lateinit fragment.
 */
package com.dratalin

import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.media.AudioManager
import android.os.Looper
import android.widget.PopupMenu
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import android.os.LocaleList
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import standin.system.ShadowSystemActivityManager

/** Settings tab 2 (DeviceSettingFragment), each row clicked as a user would. */
@RunWith(RobolectricTestRunner::class)
class DeviceSettingTest {

    private lateinit var fragment: DeviceSettingFragment

    /**
     * Polls up to 100 rounds of 20 ms, about 2 s in all. Each round idles the main looper so that
     * rows posted back from the worker reach the adapter. If the list is still empty after that,
     * it fails with "no rows".
     */
    private fun open(): DeviceSettingFragment {
        // Hosted as the settings pager hosts it: one page in an activity
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        fragment = DeviceSettingFragment()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment).commitNow()
        // The view model builds the rows off the main thread after a short pause
        repeat(100) {
            if (fragment.mAdapter.items.isNotEmpty()) return fragment
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        throw AssertionError("no rows")
    }

    /**
     * measure(0, 0) passes unspecified size specs, and the fixed 1080 x 4000 layout makes the
     * RecyclerView bind view holders. Without this layout pass, findViewHolderForAdapterPosition
     * finds none.
     */
    private fun list() = fragment.requireView().findViewById<RecyclerView>(ViewIds.rvList).apply {
        measure(0, 0)
        layout(0, 0, 1080, 4000)
    }

    /**
     * An id missing from the items gives index -1, and a row beyond the 4000-pixel layout has no
     * holder; in either case the !! throws.
     */
    private fun row(id: Int) = list().findViewHolderForAdapterPosition(
        fragment.mAdapter.items.indexOfFirst { (it as DiscernItem).id == id }
    )!!.itemView

    private fun clickRow(id: Int) {
        row(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The popup is never drawn, so the item is matched by its title text and the listener is
     * invoked through the shadow. first throws if no item has that title.
     */
    private fun choose(title: String) {
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        val menu = popup.menu
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title.toString() == title }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The dialog's time is set directly and confirmed with the positive button, as a user choosing
     * and accepting would.
     */
    private fun pickTime(rowId: Int, hour: Int, minute: Int) {
        clickRow(rowId)
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        dialog.updateTime(hour, minute)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads the displayed value from the adapter's model item, not from the row's views.
     */
    private fun value(id: Int) =
        (fragment.mAdapter.items.first { (it as DiscernItem).id == id } as SettingItem).value

    @Test
    fun storesADisableWindow() {
        open()
        // The switch inside row 11 is clicked, not the row itself.
        row(11).findViewById<SwitchCompat>(ViewIds.switchCompat).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(SettingsHolder.isOpenDisable)
        assertTrue((fragment.mAdapter.items.first { (it as DiscernItem).id == 11 } as LabelWithSwitch).isChecked)

        pickTime(12, 8, 0)
        pickTime(13, 9, 0)

        // Times are stored zero-padded as "HH:mm" strings and also as separate hour and minute
        // integers in DeviceConfig.
        assertEquals("08:00", SettingsHolder.startDisableTime)
        assertEquals("09:00", SettingsHolder.endDisableTime)
        assertEquals("08:00", value(12))
        assertEquals("09:00", value(13))
        val config = DeviceConfig.accessor
        assertEquals(8, config.getSTART_DISABLE_TIME_HOUR())
        assertEquals(0, config.getSTART_DISABLE_TIME_MINUTE())
        assertEquals(9, config.getEND_DISABLE_TIME_HOUR())
        assertEquals(0, config.getEND_DISABLE_TIME_MINUTE())
    }

    @Test
    fun storesTheFillLightModeAndWindow() {
        open()
        clickRow(14)
        choose(fragment.getString(R.string.po))
        assertEquals(0, SettingsHolder.fillLightMode)
        assertEquals(fragment.getString(R.string.po), value(14))

        // The window 18:30 to 06:15 runs past midnight, so the start is stored later than the end
        // without being swapped or refused.
        pickTime(15, 18, 30)
        pickTime(16, 6, 15)

        assertEquals("18:30", SettingsHolder.ledStartTime)
        assertEquals("06:15", SettingsHolder.ledEndTime)
        val config = DeviceConfig.accessor
        assertEquals(18, config.getLED_START_TIME_HOUR())
        assertEquals(30, config.getLED_START_TIME_MINUTE())
        assertEquals(6, config.getLED_END_TIME_HOUR())
        assertEquals(15, config.getLED_END_TIME_MINUTE())

        // The automatic mode drops the window rows and the timed light
        clickRow(14)
        choose(fragment.getString(R.string.pj))
        assertEquals(1, SettingsHolder.fillLightMode)
        assertTrue(fragment.mAdapter.items.none { (it as DiscernItem).id == 15 || (it as DiscernItem).id == 16 })
        // Leaving the timed mode also resets the stored window, which shows here as -1 for the
        // start hour.
        assertEquals(-1, config.getLED_START_TIME_HOUR())
    }

    @Test
    @Config(shadows = [ShadowSystemActivityManager::class])
    fun switchesTheLanguage() {
        open()
        clickRow(0)
        choose(fragment.getString(R.string.bo))

        // The new locale has to reach both the holder and the application resources, so that a
        // string looked up afterwards resolves in the new language.
        assertEquals(Locale.SIMPLIFIED_CHINESE, LocaleHolder2.getLocale())
        val resources = fragment.requireContext().applicationContext.resources
        assertEquals(Locale.SIMPLIFIED_CHINESE, resources.configuration.locales[0])
        assertEquals("简体中文", resources.getString(R.string.bo))
    }

    @After
    fun restore() {
        // The language switch changes process-wide locale defaults, so they are put back to US
        // English for the tests that follow.
        Locale.setDefault(Locale.US)
        LocaleList.setDefault(LocaleList(Locale.US))
        // DeviceConfig's runtime times are static and outlive the test: later tests start without a window
        DeviceUtils.updateDisableState(false)
        DeviceUtils.updateLedTime(false, -1, -1, -1, -1)
    }

    @Test
    fun setsTheMusicStreamVolume() {
        open()
        val audio = fragment.requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Volume steps are integers: the percentage is scaled against the stream maximum and
        // rounded. For example, a maximum of 15 at 50 % gives 7.5, which rounds to 8.
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        clickRow(5)
        choose("50%")

        assertEquals(Math.round(max * 0.5f), audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // The row keeps the bare percentage, without a percent sign.
        assertEquals("50", value(5))
        // row throws when the item is no longer bound, so this checks that row 5 is still shown
        // after the change.
        assertNotNull(row(5))
    }
}
