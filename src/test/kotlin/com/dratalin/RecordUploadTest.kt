/*
 * Checks the upload path against a local MockWebServer. Each test queues canned responses in the
 * order the app will ask, drives EditDataUploader or RecordCleaner, then checks both the database
 * tables and the requests the server received. Setup resets the AppDatabase singleton, points
 * serverSynAddress at the server's loopback port, and clears isUpload and recordCount on the
 * upload manager so no state carries over. All Room calls go through io: one single-thread
 * executor, with the test blocking for each result.
 */
package com.dratalin

import android.util.Base64
import com.dratalin.repo.db.AppDatabase
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Pass records through EditDataUploader as the recognition screens hand them over: a record the server does not
 * take is queued in verification_record, and RecordCleaner.uploadHistoryRecord later sends the queue to the data
 * server (a MockWebServer on loopback, set as the sync address) and deletes what it accepted.
 */
@RunWith(RobolectricTestRunner::class)
class RecordUploadTest {

    /**
     * The server answers requests strictly in the order its responses were enqueued.
     */
    private val server = MockWebServer()
    private val worker = Executors.newSingleThreadExecutor()
    /**
     * A getter rather than a stored value, so it returns the instance built after start resets the
     * singleton.
     */
    private val db get() = AppDatabase.getInstance(App.instance())

    /**
     * get blocks until the block has run; an exception thrown by the block reaches the test
     * wrapped in an ExecutionException.
     */
    private fun <T> io(block: () -> T): T = worker.submit(Callable(block)).get()

    @Before
    fun start() {
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // Port 0 lets the system pick a free port; the address written below uses that port.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        SettingsHolder.settings.deviceCMType = 0
        SettingsHolder.settings.serverSynAddress = "127.0.0.1:${server.port}"
        RecordCleaner.verificationRecordManager.isUpload.set(false)
        RecordCleaner.verificationRecordManager.recordCount.set(0)
    }

    @After
    fun stop() {
        server.shutdown()
        worker.shutdown()
    }

    @Test
    fun queuedPassRecordIsUploadedAndDeleted() {
        // The first answer reports Result 1, so the immediate upload is not accepted and the
        // record is queued.
        server.enqueue(MockResponse().setBody("""{"Result":1,"Msg":"busy"}"""))
        io { EditDataUploader().uploadVerificationRecord(passRecord()) }
        val queued = io { db.verificationRecordDao.getOwnerVerificationRecord(0, 4) }
        assertEquals(1, queued.size)
        // The base64 picture was written to a file, and the queued row keeps that file's path.
        val photo = File(queued[0].faceImage!!)
        assertTrue(photo.isFile)

        // This answer reports Result 0. The queue upload is accepted, which empties the table and
        // deletes the photo file.
        server.enqueue(MockResponse().setBody("""{"Result":0,"Msg":"ok"}"""))
        uploadQueue()

        assertEquals(0, io { db.verificationRecordDao.getCount() })
        assertFalse(photo.exists())
        assertEquals(2, server.requestCount)
        // Discards the first request (the immediate upload), so the next one read is the queue
        // upload.
        server.takeRequest()
        val request = server.takeRequest()
        assertEquals("/api/v1/record/face", request.path)
        val body = JSONObject(request.body.readUtf8())
        assertEquals(1, body.getInt("Count"))
        val log = body.getJSONArray("logs").getJSONObject(0)
        assertEquals("P1", log.getString("user_id"))
        // the picture goes up from the queued file
        val picture = URLDecoder.decode(log.getString("photo"), "UTF-8").removePrefix("data:image/jpeg;base64,")
        assertArrayEquals(jpegBytes, Base64.decode(picture, Base64.DEFAULT))
    }

    @Test
    fun queuedPassRecordIsKeptWhenTheUploadFails() {
        // Every answer is a 500, so nothing is accepted and both the row and its photo file must
        // survive.
        repeat(3) { server.enqueue(MockResponse().setResponseCode(500)) }
        io { EditDataUploader().uploadVerificationRecord(passRecord()) }

        uploadQueue()

        // the upload at once, then two tries of the queue
        assertEquals(3, server.requestCount)
        val kept = io { db.verificationRecordDao.getOwnerVerificationRecord(0, 4) }
        assertEquals(1, kept.size)
        assertEquals("P1", kept[0].userId)
        assertTrue(File(kept[0].faceImage!!).isFile)
    }

    @Test
    fun anEditTheServerRefusesStaysPending() {
        server.enqueue(MockResponse().setBody("""{"Result":1,"Msg":"busy"}"""))
        val person = PersonnelInfo("P2", "Bea", isUploadEditInfo = false)
        io { db.personnelInfoDao().insert(person) }

        io { EditDataUploader().uploadEditData(person) }

        assertEquals(1, server.requestCount)
        // The refused edit leaves the person counted as not uploaded.
        assertEquals(1L, io { db.personnelInfoDao().getNotUploadCount() })
    }

    /** What the app does on connect or after a successful upload; waits for the job to clear its flag. */
    private fun uploadQueue() {
        // The test requires isUpload to be set before uploadHistoryRecord returns. It then polls
        // every 20 ms for up to 30 s for the job to clear the flag, and fails if it is still set.
        RecordCleaner.uploadHistoryRecord()
        assertTrue(RecordCleaner.verificationRecordManager.isUpload.get())
        val until = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30)
        while (RecordCleaner.verificationRecordManager.isUpload.get() && System.currentTimeMillis() < until) {
            Thread.sleep(20)
        }
        assertFalse(RecordCleaner.verificationRecordManager.isUpload.get())
    }

    /** A recognised person's record: the face picture arrives as base64, as the recognition screens send it. */
    private fun passRecord() = VerificationInfo(
        userId = "P1",
        date = "2026-12-14 10:00:00",
        faceImage = Base64.encodeToString(jpegBytes, Base64.NO_WRAP),
        confidence = 0.9f,
        photoIsAbsolutePath = false,
    )

    /**
     * Used both as the base64 payload and as the expected upload content; the test only compares
     * them byte for byte.
     */
    private val jpegBytes = byteArrayOf(0xff.toByte(), 0xd8.toByte(), 1, 2, 3)
}
