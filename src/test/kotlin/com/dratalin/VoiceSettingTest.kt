/*
 * Opens VoiceSettingActivity with the intent the stranger-voice row builds, clicks the third voice
 * and confirms through the menu. It then checks that the choice lands in SettingsHolder and in the
 * RESULT_OK reply, and that the activity finishes.
 */
package com.dratalin

import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.dratalin.settings.activity.VoiceSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The voice chosen for strangers (recognition tab, row 12). */
@RunWith(RobolectricTestRunner::class)
class VoiceSettingTest {

    @Test
    fun storesTheChosenStrangerVoice() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Opened as the recognition tab's stranger-voice row opens it
        val intent = VoiceSettingActivity.prepareIntent(host, "key_stranger_voice")
        val activity = Robolectric.buildActivity(VoiceSettingActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvVoice)
        // Measuring and laying out the list gives its rows view holders. A row outside the
        // laid-out area has none, so findViewHolderForAdapterPosition(2) would return null and the
        // !! would throw.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)

        // The third voice of the list
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // clickMenuItem reports whether the activity handled the item, so false means the confirm
        // item did nothing.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.gr))

        // Index 2 matches the clicked adapter position only while the list shows
        // createStrangeVoices in that order.
        val expected = VoiceHelper.createStrangeVoices(activity)[2]
        assertEquals(expected.text, SettingsHolder.strangerVoice)
        assertEquals(expected.resourceId, SettingsHolder.strangerVoiceResource)
        assertEquals(2, SettingsHolder.strangerVoicePosition)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(expected.text, shadowOf(activity).resultIntent.getStringExtra("key_selected_voice"))
        assertTrue(activity.isFinishing)
    }
}
