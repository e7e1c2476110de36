/*
 * Checks under Robolectric that the manifest starts the App class and that both singleton
 * accessors return that same object. It also checks that the launcher label equals the app_name
 * string.
 */
package com.dratalin

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun appStartsFromTheManifestWithItsResources() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        assertSame(app, App.instance())
        assertSame(app, App.AppContext.instance())
        assertEquals(app.getString(R.string.app_name), app.applicationInfo.loadLabel(app.packageManager).toString())
        // ids the code reads by number resolve to the same resources as R
        assertEquals(ViewIds.btAdd, R.id.btAdd)
        // getResourceEntryName throws Resources.NotFoundException when the number is not a
        // resource of this build.
        assertEquals("btAdd", app.resources.getResourceEntryName(ViewIds.btAdd))
        assertEquals(0x7f06021a, R.color.abc_tint_default)
    }
}
