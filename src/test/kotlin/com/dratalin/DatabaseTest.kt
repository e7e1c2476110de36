/*
 * Tests the DAOs on the database file the app itself opens: person lookups, pass and stranger
 * records, visitor time ranges, and the migration from version 12 to 13. Blocking DAO calls go
 * through io, which runs them on one worker and waits. Coroutine calls run under runBlocking.
 * reopen closes and clears the cached instance, so getInstance opens the file again, which the
 * migration test relies on after rewriting the file.
 */
package com.dratalin

import android.database.sqlite.SQLiteDatabase
import androidx.paging.DataSource
import androidx.paging.PagedList
import com.dratalin.repo.db.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * The storage paths of the record jobs, on the database the app opens (AppDatabase.getInstance).
 * Room refuses queries on the main thread, so they run on a worker as in the app.
 * Waits here, outside the test sources, until the database compiles: VisitorRecord needs
 * DeviceUtils, which needs the missing HintPlayer.
 */
@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val worker = Executors.newSingleThreadExecutor()
    private lateinit var db: AppDatabase

    private fun <T> io(block: () -> T): T = worker.submit(Callable(block)).get()

    /**
     * The fetch and notify executors run inline on the worker, so the initial load is complete
     * when build returns. The few rows each test inserts all fall within it.
     */
    private fun <T : Any> DataSource.Factory<Int, T>.firstPage(): List<T> = io {
        PagedList.Builder(create(), 20).setFetchExecutor { it.run() }.setNotifyExecutor { it.run() }.build().toList()
    }

    /** Closes the shared instance, so that getInstance opens the file afresh. */
    private fun reopen(): AppDatabase {
        // Looked up by name, so renaming the singleton field breaks every test here with
        // NoSuchFieldException.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.let {
            (it.get(null) as AppDatabase?)?.close()
            it.set(null, null)
        }
        return AppDatabase.getInstance(App.instance())
    }

    @Before
    fun open() {
        db = reopen()
    }

    @After
    fun close() {
        worker.shutdown()
    }

    @Test
    fun personIsFoundByUserIdByCardNumberAndByFaceToken() {
        val dao = db.personnelInfoDao()
        io { dao.insert(PersonnelInfo("P1", "Alice", "/face/P1.jpg", cardNumber = "C-77")) }
        io { db.faceTokenDao.insert(FaceToken("token-1", "P1")) }

        assertEquals("Alice", io { dao.getPersonnelInfoById("P1") }?.userName)
        // Runs under runBlocking rather than io, because Room moves a suspend query off the
        // calling thread itself. A card number with no match gives null.
        assertEquals("P1", runBlocking { dao.getPersonnelInfoByCardNumber("C-77") }?.userId)
        assertNull(runBlocking { dao.getPersonnelInfoByCardNumber("C-78") })
        assertEquals("Alice", io { db.getFaceTokenDao().getFaceTokenByToken("token-1") }?.userName)
        assertEquals(listOf(FaceToken("token-1", "P1")), io { db.faceTokenDao.getFaceTokenByUserId("P1") })
    }

    @Test
    fun passRecordIsInsertedPagedAndDeleted() {
        io { db.personnelInfoDao().insert(PersonnelInfo("P1", "Alice", "/face/P1.jpg")) }
        val dao = db.verificationRecordDao
        io { dao.insert(VerificationInfo("P1", "2024-05-01 10:00:00", "/rec/1.jpg", 0.9f)) }
        // a stranger's record belongs to the other list
        io { dao.insert(VerificationInfo("F1000001", "2024-05-01 10:01:00", "/rec/2.jpg")) }

        // The page attaches the person's name and face path to the record. Alice and /face/P1.jpg
        // come from the person, not from the record's /rec/1.jpg, and the stranger's record is
        // left out.
        val page = dao.getPassRecord().firstPage()
        assertEquals(listOf("Alice"), page.map { it.userName })
        assertEquals("/face/P1.jpg", page[0].facePicturePath)
        // The bounds use the same text format as the record time, so 10:00:00 falls between
        // 00:00:00 and 23:59:59.
        assertEquals(1, dao.getPassRecord("2024-05-01 00:00:00", "2024-05-01 23:59:59").firstPage().size)
        assertEquals(1, dao.getStrangerRecord().firstPage().size)

        // Room's delete matches on the primary key alone, so an object carrying only the id
        // removes the row, and the call returns 1 row deleted.
        assertEquals(1, io { dao.delete(VerificationInfo(id = page[0].id)) })
        assertEquals(0, dao.getPassRecord().firstPage().size)
        // The stranger's record remains, so the total count is 1.
        assertEquals(1, io { dao.getCount() })
    }

    @Test
    fun visitorRecordIsFoundByTimeRange() {
        val dao = db.visitorRecordDao
        io { dao.insert(VisitorRecord(idNumber = "110101", idName = "Bob", identificationTime = 1_000L)) }
        io { dao.insert(VisitorRecord(idNumber = "110102", idName = "Carol", identificationTime = 5_000L)) }

        // Bob, at 1000, is inside 500..2000, and Carol, at 5000, is not.
        assertEquals(listOf("Bob"), dao.getAll(500L, 2_000L).firstPage().map { it.idName })
        assertEquals(2, dao.getAll(0L, 9_000L, 0).firstPage().size)
        // The third argument filters further: 0 keeps both visitors and 1 keeps none.
        assertEquals(0, dao.getAll(0L, 9_000L, 1).firstPage().size)
    }

    @Test
    fun version12DatabaseMigratesTo13KeepingItsRows() {
        // The version 12 file: today's tables without the effect_time columns that 12 -> 13 adds.
        val file = io { db.openHelper.writableDatabase.path }
        // Collects the CREATE statements of the current tables and indexes, skipping SQLite's
        // internal objects and Room's bookkeeping tables, so that the old file can be rebuilt from
        // them.
        val tables = io {
            db.openHelper.readableDatabase.query(
                "SELECT sql FROM sqlite_master WHERE sql IS NOT NULL AND name NOT LIKE 'sqlite_%' AND name NOT IN ('room_master_table', 'android_metadata')"
            ).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        }
        // Room's instance must be closed before its file is deleted and recreated underneath it.
        db.close()
        SQLiteDatabase.deleteDatabase(java.io.File(file))
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            // The columns are removed by exact text match, so this depends on Room declaring them
            // as ", `effect_time` TEXT" in its schema SQL.
            tables.forEach { execSQL(it.replace(", `effect_time` TEXT", "")) }
            // Rows are written with only the columns that the old schema had, and the other
            // columns take their defaults.
            execSQL("INSERT INTO personnel_info (user_id, user_name, face_picture_path, card_number) VALUES (?, ?, ?, ?)", arrayOf("P9", "Dave", "/face/P9.jpg", "C-9"))
            execSQL("INSERT INTO visitor_info (user_id, id_name, id_number) VALUES (?, ?, ?)", arrayOf("V9", "Eve", "110109"))
            // Sets user_version. On reopen Room sees 12 against its own 13 and runs its migration.
            version = 12
            close()
        }

        db = reopen()
        val person = io { db.personnelInfoDao().getPersonnelInfoById("P9") }
        assertEquals("Dave", person?.userName)
        // The migrated row has no effectTime, because the added column is not filled for existing
        // rows.
        assertNull(person?.effectTime)
        assertEquals("Eve", io { db.visitorInfoDao.getVisitorInfoByIdNumber("110109") }?.idName)
        assertEquals(13, io { db.openHelper.readableDatabase.version })
    }
}
