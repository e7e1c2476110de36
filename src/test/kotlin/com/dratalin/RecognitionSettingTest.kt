/*
 * Drives the recognition level row (id 7) of FaceDiscernSettingFragment, hosted in a bare
 * AppCompatActivity. Every test calls open, then clickLevelRow, then choose, in that order: the
 * rows must be loaded before one can be clicked, and choose answers whichever popup the click
 * showed last. After each choice the tests check that three places agree: SettingsHolder.settings,
 * the activity-scoped SettingViewModel configuration and the row's value text.
 */
package com.dratalin

import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/** Settings tab 1 (FaceDiscernSettingFragment): the recognition level row. */
@RunWith(RobolectricTestRunner::class)
class RecognitionSettingTest {

    private lateinit var activity: AppCompatActivity
    private lateinit var fragment: FaceDiscernSettingFragment

    /**
     * Adds the fragment with commitNow so its view exists at once. It then polls for rows up to
     * 100 times, each a 20 ms sleep plus a main looper idle, about two seconds in all. It returns
     * on the first non-empty list and otherwise fails with "no rows".
     */
    private fun open() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        fragment = FaceDiscernSettingFragment()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment).commitNow()
        repeat(100) {
            if (fragment.mAdapter.items.isNotEmpty()) return
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        throw AssertionError("no rows")
    }

    private fun clickLevelRow() {
        val list = fragment.requireView().findViewById<RecyclerView>(ViewIds.rvList)
        // Measuring and laying out at 1080 by 8000 pixels lets the RecyclerView bind its rows;
        // without this, findViewHolderForAdapterPosition returns null and the !! throws.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 8000)
        // If no row has id 7, indexOfFirst gives -1 and the holder lookup fails.
        val position = fragment.mAdapter.items.indexOfFirst { it is SettingItem && it.id == 7 }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Runs the click's posted work, so the popup exists before choose reads it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun choose(itemId: Int) {
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's listener directly with the item found by id, as a tap would, so
        // nothing depends on the menu being drawn.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Read anew from the adapter each time, so it reflects the row as rebuilt after a choice.
     */
    private fun levelRow() = fragment.mAdapter.items.first { it is SettingItem && it.id == 7 } as SettingItem

    /** The configuration SettingActivity publishes to the verification screens on stop. */
    private fun published() = ViewModelProvider(activity)[SettingViewModel::class.java].mSettingConfig

    @Test
    fun storesAPresetLevel() {
        open()
        clickLevelRow()
        choose(R.id.hm)

        assertEquals(DeviceConfig.ConfidenceLevels.LEVEL_PRECISION, SettingsHolder.settings.confidenceLevel)
        assertEquals(DeviceConfig.ConfidenceLevels.LEVEL_PRECISION, published().identifyLevel)
        assertEquals(fragment.getString(R.string.dx), levelRow().value)
    }

    @Test
    fun storesACustomLevelAndRefusesOneOutOfRange() {
        open()
        clickLevelRow()
        choose(R.id.bl)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val input = dialog.findViewById<EditText>(R.id.d1)!!

        // The test expects 150 to be refused: the dialog stays open and R.string.gg is the latest
        // toast.
        input.setText("150")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.isShowing)
        assertEquals(fragment.getString(R.string.gg), ShadowToast.getTextOfLatestToast())

        // The same dialog and field are reused; 78 must come back as 78f in both stores and as
        // R.string.cc, formatted with the text "78", on the row.
        input.setText("78")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(78f, SettingsHolder.settings.confidenceLevel)
        assertEquals(78f, published().identifyLevel)
        assertEquals(fragment.getString(R.string.cc, "78"), levelRow().value)
    }
}
