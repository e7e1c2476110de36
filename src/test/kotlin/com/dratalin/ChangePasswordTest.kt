/*
 * Each call to open builds a fresh ChangePasswordActivity, types both fields and selects menu item
 * R.id.gr. The tests then check SettingsHolder.settings.password and whether the activity is
 * finishing. A refused pair must leave the stored password unchanged, keep the screen open and set
 * an error on the field at fault.
 */
package com.dratalin

import android.content.Intent
import com.google.android.material.textfield.TextInputLayout
import com.dratalin.settings.activity.ChangePasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Advanced row 3: the screen that changes the console (login) password. */
@RunWith(RobolectricTestRunner::class)
class ChangePasswordTest {

    private fun open(password: String, surePassword: String): ChangePasswordActivity {
        // Opened as AdvancedSettingsFragment opens it
        val intent = Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity::class.java)
        val activity = Robolectric.buildActivity(ChangePasswordActivity::class.java, intent).setup().get()
        // The text goes into the TextInputLayout's inner EditText, which !! requires to exist.
        activity.findViewById<TextInputLayout>(ViewIds.viewPassword).editText!!.setText(password)
        activity.findViewById<TextInputLayout>(ViewIds.viewSurePassword).editText!!.setText(surePassword)
        // clickMenuItem reports whether the activity handled the item, so a menu that lacks it, or
        // ignores it, fails here.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.gr))
        return activity
    }

    @Test
    fun changesThePasswordWhenBothEntriesAgree() {
        val activity = open("2468", "2468")
        assertEquals("2468", SettingsHolder.settings.password)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refusesAMismatchedOrEmptyPair() {
        // Captured first, so the refusal checks compare against whatever value was stored before.
        val before = SettingsHolder.settings.password
        val mismatch = open("2468", "2469")
        assertEquals(before, SettingsHolder.settings.password)
        assertFalse(mismatch.isFinishing)
        // A mismatch is flagged on the confirmation field, whereas an empty pair below is flagged
        // on the first field.
        assertNotNull(mismatch.findViewById<TextInputLayout>(ViewIds.viewSurePassword).error)

        val empty = open("", "")
        assertEquals(before, SettingsHolder.settings.password)
        assertFalse(empty.isFinishing)
        assertNotNull(empty.findViewById<TextInputLayout>(ViewIds.viewPassword).error)
    }
}
