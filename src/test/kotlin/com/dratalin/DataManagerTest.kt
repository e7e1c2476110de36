/*
 * Drives the data tab's fragment against a database built fresh for each test. Rows are inserted
 * through the DAOs on one worker thread, the fragment is attached to a bare activity, and the main
 * looper is pumped until the list's adapter reports the expected count. The search test follows
 * the intent that the search button fires into a search activity built from it. The deletion tests
 * check both the rows that remain and which photo files survive on disk.
 */
package com.dratalin

import android.content.Intent
import android.os.Looper
import android.widget.CheckBox
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dratalin.repo.db.AppDatabase
import com.dratalin.settings.activity.SearchActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * The data tab (settings tab 3) as the settings screen hosts it, in a plain activity until
 * SettingActivity is in the build: the lists of the local database, search, and deleting selected rows.
 */
@RunWith(RobolectricTestRunner::class)
class DataManagerTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * One thread runs every database call, so DAO work never runs on the test's own thread; io
     * blocks until the block ends and rethrows any failure wrapped in an ExecutionException.
     */
    private val worker = Executors.newSingleThreadExecutor()
    private lateinit var db: AppDatabase

    private fun <T> io(block: () -> T): T = worker.submit(Callable(block)).get()

    @Before
    fun open() {
        // Closes the database left by the previous test and clears the static INSTANCE field, so
        // getInstance below builds a new one; the field must be read and closed before it is set
        // to null.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.let {
            (it.get(null) as AppDatabase?)?.close()
            it.set(null, null)
        }
        db = AppDatabase.getInstance(App.instance())
    }

    @After
    fun close() {
        worker.shutdown()
    }

    /** Runs the main looper (and the clock) until [done] holds, for at most ten seconds. */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Each round advances the main looper's clock by 100 ms and runs what falls due, then
        // sleeps 20 ms so background threads can post results; the loop stops as soon as done
        // holds or after 10 000 ms of wall time, and the assertion then fails the test if done
        // still does not hold.
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    private fun showDataTab(): Pair<AppCompatActivity, DataManagerFragment> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = DataManagerFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity to fragment
    }

    private fun RecyclerView.titles(): List<String> {
        // A RecyclerView creates no child rows until it is measured and laid out; the 1080 by 1920
        // box decides how many rows exist, and only those rows are read.
        measure(0, 0)
        layout(0, 0, 1080, 1920)
        return (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.nk).text.toString() }
    }

    @Test
    fun threePersonsAreListedAndSearchByNameFindsOne() {
        val dao = db.personnelInfoDao()
        io {
            dao.insert(PersonnelInfo("P1", "Alice", validityPeriod = "2030-01-01"))
            dao.insert(PersonnelInfo("P2", "Bob", validityPeriod = "2030-01-01"))
            dao.insert(PersonnelInfo("P3", "Carol", validityPeriod = "2030-01-01"))
        }
        val (activity, fragment) = showDataTab()
        val list = fragment.requireView().findViewById<RecyclerView>(ViewIds.rvList)
        waitUntil { list.adapter?.itemCount == 3 }
        assertEquals(listOf("Alice", "Bob", "Carol"), list.titles().sorted())

        fragment.requireView().findViewById<android.view.View>(ViewIds.btSearch).performClick()
        // Under Robolectric the click only records the intent; the search activity is then built
        // from that same intent so its extras reach it.
        val intent: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, intent.component?.className)
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        search.findViewById<SearchView>(ViewIds.searchView).setQuery("Bo", false)
        val results = search.findViewById<RecyclerView>(ViewIds.rvList)
        waitUntil { results.adapter?.itemCount == 1 }
        assertEquals(listOf("Bob"), results.titles())
    }

    @Test
    fun deletingASelectedPassRecordRemovesItsRowAndPhoto() {
        val kept = folder.newFile("kept.jpg")
        val deleted = folder.newFile("deleted.jpg")
        io {
            db.personnelInfoDao().insert(PersonnelInfo("P1", "Alice"))
            db.verificationRecordDao.insert(VerificationInfo("P1", "2026-12-01 08:00:00", kept.path))
            // Both records belong to P1 and differ only in time and photo path, which lets the
            // checks below tell which one was removed.
            db.verificationRecordDao.insert(VerificationInfo("P1", "2026-12-01 09:00:00", deleted.path))
        }
        val (_, fragment) = showDataTab()
        val view = fragment.requireView()
        // Position 1 switches the list to pass records; the wait below checks the adapter's type
        // as well as its count, since a count of 2 alone would not show that the switch happened.
        view.findViewById<androidx.appcompat.widget.AppCompatSpinner>(ViewIds.spinnerDataType).setSelection(1)
        val list = view.findViewById<RecyclerView>(ViewIds.rvList)
        waitUntil { list.adapter is PassRecordAdapter && list.adapter?.itemCount == 2 }
        list.titles()

        view.findViewById<android.view.View>(ViewIds.btSelected).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After selection mode is switched on, the rows are laid out again so the clicked checkbox
        // sits in a bound row.
        list.titles()
        // newest first: row 0 is the 09:00 record
        list.getChildAt(0).findViewById<CheckBox>(R.id.checkBox).performClick()
        assertEquals(1, (list.adapter as PassRecordAdapter).selectedCount)
        view.findViewById<android.view.View>(ViewIds.btDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Waits for both the shorter list and the missing file, so neither result is checked
        // before it has happened.
        waitUntil { list.adapter?.itemCount == 1 && !deleted.exists() }
        assertTrue(kept.exists())
        assertFalse(deleted.exists())
        assertEquals(listOf(kept.path), io { db.verificationRecordDao.getPassIdWithFaceImage() }.map { it.faceImage })
    }

    @Test
    fun deletingVisitorsInATimeRangeKeepsTheGuests() {
        val visitor = listOf(folder.newFile("v-face.jpg"), folder.newFile("v-id.jpg"))
        val guest = listOf(folder.newFile("g-face.jpg"), folder.newFile("g-id.jpg"))
        io {
            db.visitorRecordDao.insert(VisitorRecord(identificationPhoto = visitor[0].path, idPhoto = visitor[1].path, identificationTime = 1_000, recordType = 1))
            // Both rows carry the same time 1_000, so only recordType separates the visitor (1)
            // from the guest (0) for the range delete.
            db.visitorRecordDao.insert(VisitorRecord(identificationPhoto = guest[0].path, idPhoto = guest[1].path, identificationTime = 1_000, recordType = 0))
            // the data tab's type 4 is the visitors, its range in milliseconds
            RecordListViewModel().deleteAllData(4, 500_000, 2_000_000)
        }
        assertTrue(visitor.none { it.exists() })
        assertTrue(guest.all { it.exists() })
        // getAllIdWithPhoto(0) returns the guest's row alone, so the guest row survives in the
        // table as well as on disk.
        assertEquals(listOf(guest[0].path), io { db.visitorRecordDao.getAllIdWithPhoto(0) }.map { it.identificationPhoto })
    }
}
