/*
 * Drives the app's background service end to end under Robolectric against three peers. A
 * MockWebServer upgraded to a WebSocket plays the management server, a raw TCP socket plays the PC
 * tool, and the same MockWebServer answering plain HTTP plays the update or data server. Each test
 * points SettingsHolder at its peer and starts the service through startService, either directly
 * or by way of the launched VerificationActivity. It then exchanges frames and checks the replies,
 * database rows read through io, and GPIO pin values. Replies and state changes arrive off the
 * test thread, so next and waitFor keep advancing the main looper while they poll; fresh resets
 * singletons before each test and stop tears everything down afterwards.
 */
package com.dratalin

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.util.Base64
import com.dratalin.repo.db.AppDatabase
import androidx.fragment.app.FragmentActivity
import com.dratalin.launch.ServiceHost
import com.dratalin.service.BackgroundService
import com.dratalin.verification.VerificationActivity
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.net.Socket
import java.net.URLDecoder
import java.net.URLEncoder
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.time.Duration
import java.util.concurrent.TimeUnit
import mcv.facepass.auth.FacePassAuth
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File

/**
 * The background service as the app starts it, talking to a management server (a WebSocket on this
 * machine's loopback, made here) or to a PC tool (a plain TCP socket).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NetworkTest {

    /** The tests that add faces alone get past the licence check. */
    @Implements(FacePassAuth::class)
    class LicensedAuth {
        /**
         * Robolectric puts this static method in place of FacePassAuth.getAuthStatus only in tests
         * that list LicensedAuth in their Config shadows, so the licence check answers true; tests
         * without it run the real check.
         */
        companion object {
            @JvmStatic
            @Implementation
            fun getAuthStatus(): Boolean = true
        }
    }

    /**
     * Shared by every startService call, which ends in host.run(); stop closes it only after the
     * activity has been torn down.
     */
    private val host = ServiceHost(RuntimeEnvironment.getApplication())
    /**
     * Set by launch or hostVerificationScreen and null otherwise; stop pauses, stops and destroys
     * it only when it is set.
     */
    private var screen: ActivityController<out Activity>? = null
    /**
     * One server answers both the WebSocket upgrade and the HTTP requests, and it consumes its
     * response queue in order, so each response is enqueued before the device makes the matching
     * request.
     */
    private val server = MockWebServer()
    /**
     * Filled by the WebSocket listener on OkHttp's thread and drained by next on the test thread,
     * hence a blocking queue.
     */
    private val fromServer = LinkedBlockingQueue<JSONObject>()
    /**
     * The server end of the WebSocket, captured in onOpen; command sends through it, and stop
     * closes it before the server shuts down.
     */
    private var serverSocket: WebSocket? = null
    /**
     * A getter rather than a stored value, so each use picks up the database instance rebuilt
     * after fresh clears INSTANCE.
     */
    private val db get() = AppDatabase.getInstance(App.instance())
    /**
     * A single thread serves both io and the pending receive in the F1 test, so an io call made
     * while a read is blocked would wait behind it; no test mixes the two.
     */
    private val worker = Executors.newSingleThreadExecutor()

    /** The database is not read on the main thread. */
    private fun <T> io(block: () -> T): T = worker.submit(Callable(block)).get()

    /**
     * Clearing each INSTANCE field by reflection makes the next getInstance build a new object.
     * The recognition level and the visible-light size are set before any service starts, and the
     * size matches FACE_SIZE, the side of the drawn test faces.
     */
    @Before
    fun fresh() {
        // the singletons would keep the previous test's files
        for (type in listOf(FacePassManager::class.java, AppDatabase::class.java)) {
            type.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        // Tests run at -3f unless launchLicensedInFrontOfAFace raises it to 70 or a setting
        // command replaces it.
        SettingsHolder.settings.confidenceLevel = -3f
        CameraConfig.instance.visibleLightWidth = FACE_SIZE
        CameraConfig.instance.visibleLightHeight = FACE_SIZE
    }

    @After
    fun stop() {
        // The activity goes first, so nothing it hosts is still running when the service host
        // closes. camera.dir is cleared so that a later test that never calls showTheCamera finds
        // no frames.
        screen?.pause()?.stop()?.destroy()
        host.close()
        System.clearProperty("camera.dir")
        // DeviceConfig's windows are static and outlive the test
        DeviceUtils.updateDisableState(false)
        // Resets the LED window that the stored-windows test sets, just as the line above resets
        // the disable window.
        DeviceUtils.updateLedTime(false, -1, -1, -1, -1)
        // the server side of an open WebSocket would keep the server's threads
        serverSocket?.close(1000, null)
        server.shutdown()
        worker.shutdown()
    }

    // ---- WebSocket (management server) ----

    @Test
    @Config(shadows = [LicensedAuth::class])
    fun addUserWithAPhotoAddsThePersonAndDelUserRemovesThem() {
        // The service starts before the WebSocket connects, so the addUser command only arrives
        // once it is running.
        startPersonnelService()
        connectWebSocket()

        // The reply repeats the command name with a Ret suffix, code 0 for success, and the user
        // id.
        val added = addAlice()
        assertEquals("addUserRet", added.getString("cmd"))
        assertEquals(0, added.getInt("code"))
        assertEquals("P1", added.getString("user_id"))
        assertEquals("Alice", io { db.personnelInfoDao().getPersonnelInfoById("P1") }?.userName)

        // the same photo again, under a new name
        val edited = command(JSONObject().put("cmd", "editUser").put("user_id", "P1").put("name", "Alicia")
            .put("face_template", base64Png(drawnFace())))
        // editUser sends the same template under a new name; only the stored name is expected to
        // change.
        assertEquals("editUserRet", edited.getString("cmd"))
        assertEquals(0, edited.getInt("code"))
        assertEquals("Alicia", io { db.personnelInfoDao().getPersonnelInfoById("P1") }?.userName)
        // the photo just saved under the person's path is the one the record keeps
        assertTrue(File(io { db.personnelInfoDao().getPersonnelInfoById("P1") }!!.facePicturePath).exists())

        // After delUser the DAO returns null for P1.
        val deleted = command(JSONObject().put("cmd", "delUser").put("user_id", "P1"))
        assertEquals("delUserRet", deleted.getString("cmd"))
        assertEquals(0, deleted.getInt("code"))
        assertNull(io { db.personnelInfoDao().getPersonnelInfoById("P1") })
    }

    @Test
    @Config(shadows = [LicensedAuth::class])
    fun theLaunchedAppStartsTheEngineAndOpensTheDoorForAPersonTheServerAdds() {
        // The camera shows drawnFace, the same image addAlice sends as the template, so once P1 is
        // stored the face in front of the device matches it.
        launchLicensedInFrontOfAFace()
        connectWebSocket()

        val added = addAlice()
        assertEquals(0, added.getInt("code"))
        // Pin 1 reaching 1 is the door opening; waitFor keeps the looper running so that
        // recognition and the relay change can happen.
        waitFor { GpioManager.getInstance().getValue(1) == 1 }
    }

    @Test
    @Config(shadows = [LicensedAuth::class])
    fun aStartInsideTheStoredWindowsKeepsTheDoorShutAndLightsTheWhiteLed() {
        // Both stored windows run from an hour before now to an hour after, formatted HH:mm, so
        // the start falls inside them; at 14:20, for example, they are 13:20 to 15:20.
        val hhmm = DateTimeFormatter.ofPattern("HH:mm")
        val now = LocalTime.now()
        SettingsHolder.isOpenDisable = true
        SettingsHolder.startDisableTime = now.minusHours(1).format(hhmm)
        SettingsHolder.endDisableTime = now.plusHours(1).format(hhmm)
        SettingsHolder.fillLightMode = 0
        SettingsHolder.ledStartTime = now.minusHours(1).format(hhmm)
        SettingsHolder.ledEndTime = now.plusHours(1).format(hhmm)
        launchLicensedInFrontOfAFace()
        // Pin 2 at 1 is the white LED named in the title, checked before the WebSocket connects so
        // that it comes from start-up alone.
        waitFor { GpioManager.getInstance().getValue(2) == 1 }
        connectWebSocket()

        val added = addAlice()
        assertEquals(0, added.getInt("code"))
        // Fifty rounds of 100 ms looper time plus 100 ms real time give about five seconds in
        // which recognition could fire; pin 1 must still be 0 afterwards.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        assertEquals(0, GpioManager.getInstance().getValue(1))
    }

    @Test
    fun onlineAuthorizationSendsTheCapturedPicturesToTheClient() {
        // Runs without the licence shadow; the pictures checked below come from the camera folder
        // filled here.
        showTheCamera(drawnFace())
        launch()
        connectWebSocket()
        val reply = command(JSONObject().put("cmd", "onlineAuthorization"))
        assertEquals("onlineAuthorizationRet", reply.getString("cmd"))
        assertEquals(0, reply.getInt("code"))
        // Both templates must decode through picture into a bitmap; a null means the field held no
        // readable image.
        assertNotNull(picture(reply.getString("ir_face_template")))
        assertNotNull(picture(reply.getString("vl_face_template")))
    }

    @Test
    fun uploadFaceInfoSendsEveryPersonAndVisitorOnce() {
        // Five persons and five visitors are inserted on the worker, in the order the upload must
        // reproduce.
        io {
            for (i in 1..5) {
                db.personnelInfoDao().insert(PersonnelInfo("P$i", "Person $i"))
                db.getVisitorInfoDao().insert(VisitorInfo("V$i"))
            }
        }
        connectWebSocket()
        // the data server: the same machine, on the address the sync settings name
        SettingsHolder.settings.serverSynAddress = "${server.hostName}:${server.port}"
        // Three queued answers, each with Result 0, leave room for up to three upload pages.
        repeat(3) { server.enqueue(MockResponse().setBody(JSONObject().put("Result", 0).put("Msg", "ok").toString())) }
        // Code 0 only acknowledges the command; the pages then arrive as separate HTTP requests.
        assertEquals(0, command(JSONObject().put("cmd", "uploadFaceInfo")).getInt("code"))

        val sent = ArrayList<String>()
        var complete = false
        // Pages are read until one carries is_complete true; takeRequest returns null after 10 s,
        // and the !! then fails the test.
        while (!complete) {
            val page = JSONObject(server.takeRequest(10, TimeUnit.SECONDS)!!.body.readUtf8())
            val data = page.getJSONArray("data")
            for (i in 0 until data.length()) sent.add(data.getJSONObject(i).getString("user_id"))
            complete = page.getBoolean("is_complete")
        }
        // Persons come before visitors, each in insertion order and each exactly once; a repeated
        // or missing id changes the list.
        assertEquals((1..5).map { "P$it" } + (1..5).map { "V$it" }, sent)
    }

    @Test
    fun withTheLicenceRefusedTheLaunchedAppsEngineStaysOffAndAnAddAnswers5() {
        // Without LicensedAuth the real licence check runs; the expectation is code 5 for the add
        // and isAuthorize left false.
        launch()
        connectWebSocket()
        val added = addAlice()
        assertEquals(5, added.getInt("code"))
        assertFalse(FacePassManager.instance.isAuthorize)
    }

    @Test
    fun settingChangesTheRecognitionThreshold() {
        connectWebSocket()
        // IdentificationLevel 2 must map to DeviceConfig.LEVEL_PRECISION, replacing the -3f set by
        // fresh.
        val level = JSONObject().put("IdentificationLevel", 2)
        val reply = command(JSONObject().put("cmd", "setting").put("IdentificationSetting", level))
        assertEquals("settingRet", reply.getString("cmd"))
        assertEquals(0, reply.getInt("code"))
        assertEquals(DeviceConfig.LEVEL_PRECISION, SettingsHolder.settings.confidenceLevel)
    }

    @Test
    fun malformedAddUserGetsTheErrorReply() {
        connectWebSocket()
        // user_id is a nested object rather than a string, which must give code 3 under the
        // addUserRet name.
        val reply = command(JSONObject().put("cmd", "addUser").put("user_id", JSONObject().put("x", 1)))
        assertEquals("addUserRet", reply.getString("cmd"))
        assertEquals(3, reply.getInt("code"))
    }

    @Test
    fun setDoorOnOpensTheRelayAndOffClosesIt() {
        // The relay is driven through the hosted verification screen, so that screen is set up
        // before any command.
        hostVerificationScreen()
        connectWebSocket()
        val opened = command(JSONObject().put("cmd", "setDoor").put("value", "on"))
        assertEquals("setDoorRet", opened.getString("cmd"))
        assertEquals(0, opened.getInt("code"))
        // The reply can come before the pin changes, hence waitFor rather than an immediate check.
        waitFor { GpioManager.getInstance().getValue(1) == 1 }

        // The off reply is not checked; only pin 1 returning to 0 is.
        command(JSONObject().put("cmd", "setDoor").put("value", "off"))
        waitFor { GpioManager.getInstance().getValue(1) == 0 }
    }

    @Test
    fun setDoorWithoutValueGetsTheErrorReply() {
        connectWebSocket()
        val reply = command(JSONObject().put("cmd", "setDoor"))
        assertEquals("setDoorRet", reply.getString("cmd"))
        assertEquals(1, reply.getInt("code"))
    }

    // ---- TCP (PC tool) ----

    @Test
    fun unknownFunctionCodeGetsError41() {
        // connectTcp switches the device to TCP mode and opens a socket to its listener.
        val pc = connectTcp()
        // Function code 0x99 with no data; the reply must echo 0x99 and carry the two data bytes
        // 0x0e then 0x41.
        send(pc, 0x99.toByte(), null)
        val reply = receive(pc)
        assertEquals(0x99.toByte(), reply.first)
        assertArrayEquals(byteArrayOf(0x0e, 0x41), reply.second)
        pc.close()
    }

    @Test
    @Config(shadows = [LicensedAuth::class])
    fun functionB2AddsAPerson() {
        startPersonnelService()
        val pc = connectTcp()
        // The PC tool's person record uses its own keys, userID, Name, TYPE and photo, rather than
        // the WebSocket's user_id, name and face_template.
        val person = JSONObject().put("userID", "T1").put("Name", "Tom").put("TYPE", 0)
            .put("photo", base64Png(drawnFace()))
        send(pc, 0xB2.toByte(), person.toString().toByteArray())
        val reply = receive(pc)
        assertEquals(0xB2.toByte(), reply.first)
        // Data 00 00 is the success reply, the same one E2 gives.
        assertArrayEquals(byteArrayOf(0x00, 0x00), reply.second)
        assertEquals("Tom", io { db.personnelInfoDao().getPersonnelInfoById("T1") }?.userName)
        pc.close()
    }

    @Test
    fun functionF1AnswersWithTheCapturedPicturesAndTheLinkGoesOn() {
        showTheCamera(drawnFace())
        launch()
        val pc = connectTcp()
        send(pc, 0xF1.toByte(), null)
        // The reply only comes once the main looper runs, so the blocking read goes to the worker
        // while waitFor idles the looper on this thread.
        val pending = worker.submit(Callable { receive(pc) })
        waitFor { pending.isDone }
        // The reply data is JSON whose inf_photo and photo fields must each decode through
        // picture.
        val reply = JSONObject(String(pending.get().second))
        assertNotNull(picture(reply.getString("inf_photo")))
        assertNotNull(picture(reply.getString("photo")))

        // A second frame on the same socket gets the usual 0x0e 0x41 answer, showing the
        // connection stays open after F1.
        send(pc, 0x99.toByte(), null)
        assertArrayEquals(byteArrayOf(0x0e, 0x41), receive(pc).second)
        pc.close()
    }

    @Test
    fun functionE2OpensAndClosesTheRelay() {
        hostVerificationScreen()
        val pc = connectTcp()
        // Data 1,1 and then 1,0; pin 1 follows the second byte each time, and each reply is 00 00.
        send(pc, 0xE2.toByte(), byteArrayOf(1, 1))
        assertArrayEquals(byteArrayOf(0x00, 0x00), receive(pc).second)
        waitFor { GpioManager.getInstance().getValue(1) == 1 }

        send(pc, 0xE2.toByte(), byteArrayOf(1, 0))
        assertArrayEquals(byteArrayOf(0x00, 0x00), receive(pc).second)
        waitFor { GpioManager.getInstance().getValue(1) == 0 }
        pc.close()
    }

    // ---- HTTP (update server) ----

    @Test
    fun aNewerVersionFromAppVersionCheckStartsTheDownload() {
        // Offers version 1.0.1 for this device's serial; file_url below carries no scheme.
        val info = JSONObject().put("sn", DeviceUtils.getSerialNumber()).put("app_version", "1.0.1")
            .put("relation_time", System.currentTimeMillis().toString()).put("title", "1.0.1").put("declare", "")
        // Started before file_url is built, because file_url needs the server's port.
        server.start()
        info.put("file_url", "${server.hostName}:${server.port}/dratalin.apk")
        server.enqueue(MockResponse().setBody(JSONObject().put("code", 200).put("msg", "").put("data", info).toString()))
        // Mode settings of 0 with auto update on; the update address names the same mock server.
        SettingsHolder.settings.deviceCMType = 0
        SettingsHolder.settings.updateServerMode = 0
        SettingsHolder.settings.serverUpdateAddress = "${server.hostName}:${server.port}"
        SettingsHolder.settings.isAutoUpdate = true

        // the launcher checks for an update a few seconds after its splash
        val app = RuntimeEnvironment.getApplication()
        launch()
        val downloads = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // A request count of 1 on the DownloadManager shadow shows that the download started;
        // waitFor covers the launcher's delay.
        waitFor { downloads.requestCount == 1 }

        // The version check must go to /api/v1/app_version_check with the device serial in its
        // JSON body.
        val check = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/api/v1/app_version_check", check.path)
        assertEquals(DeviceUtils.getSerialNumber(), JSONObject(check.body.readUtf8()).getString("sn"))
        val download = shadowOf(downloads.getRequest(UDiskUpdater.downloadId))
        assertEquals("http://${server.hostName}:${server.port}/dratalin.apk", download.uri.toString())
    }

    // ---- the app's start path ----

    /** The server's addUser of Alice (P1) with the drawn face; the device's reply data. */
    private fun addAlice() = command(JSONObject().put("cmd", "addUser").put("user_id", "P1").put("name", "Alice")
        .put("face_template", base64Png(drawnFace())))

    /** Both cameras look at this face (frames from the camera stand-in's folder). */
    private fun showTheCamera(face: IntArray) {
        // Writes one PNG per sensor folder, at camera/vl/1.png and camera/ir/1.png under the cache
        // dir, then points camera.dir at the parent; stop and hostVerificationScreen clear that
        // property again.
        val camera = File(RuntimeEnvironment.getApplication().cacheDir, "camera")
        for (sensor in listOf("vl", "ir")) {
            File(camera, sensor).apply { mkdirs() }.resolve("1.png").outputStream().use { greyBitmap(face).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        System.setProperty("camera.dir", camera.path)
    }

    /** An activated device with a licence, recognising at 70, in front of a face: launched, its engine up. */
    private fun launchLicensedInFrontOfAFace() {
        // The stored licence flag works together with the shadowed getAuthStatus; level 70
        // replaces the -3f set by fresh.
        SettingsHolder.isFacePassAuthorize = true
        SettingsHolder.settings.confidenceLevel = 70f
        SettingsHolder.bodyTemperatureDetectMode = 0 // no thermometer (it would set a face-size window)
        showTheCamera(drawnFace())
        launch()
        // Returns only once the engine reports itself authorised, so callers can add persons
        // straight away.
        waitFor { FacePassManager.instance.isAuthorize }
    }

    /** A face picture in the form the server sends templates in, decoded the way the device reads them. */
    private fun picture(template: String) =
        BitmapUtils.base64ToBitmap(DeviceUtils.removeBase64StrPrefix(URLDecoder.decode(template, "UTF-8")))

    /** The launcher activity, as the launcher starts it. */
    private fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Checks that the package's launcher entry is VerificationActivity, so the test starts the
        // app the way a launcher would.
        assertEquals(VerificationActivity::class.java.name, intent.component!!.className)
        // setup() takes the activity through create, start, resume and visible.
        screen = Robolectric.buildActivity(VerificationActivity::class.java, Intent(intent)).setup()
    }

    /** The background service as the launched app starts it (without the app, as it would), run by the host. */
    private fun startService() {
        // When launch has put VerificationActivity on screen, the service start is left to it;
        // otherwise BackgroundService is started directly. host.run() follows in both cases.
        if (screen?.get() !is VerificationActivity) App.instance().startService(Intent(App.instance(), BackgroundService::class.java))
        host.run()
    }

    /** The management server at this machine's loopback, as the WebSocket address settings name it. */
    private fun connectWebSocket() {
        // The upgrade is queued before start, so the device's first connection receives it.
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // OkHttp calls onOpen before passing any message to onMessage, so by the time next
                // returns the declare, command can send.
                serverSocket = webSocket
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                fromServer.offer(JSONObject(text))
            }

            // Answers the device's close with a normal close (1000), completing the closing
            // handshake.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
            }
        }))
        server.start()
        // These tests use deviceCMType 0 for the WebSocket link and 1 for TCP, as set in
        // connectTcp.
        SettingsHolder.settings.deviceCMType = 0
        SettingsHolder.settings.dataServerMode = 0
        SettingsHolder.settings.wsConnectType = 0
        // Only the bare host name goes here; the port and path come from the two settings below,
        // and the path check further down expects /device.
        SettingsHolder.settings.serverSynAddress = server.hostName
        SettingsHolder.settings.webSocketPort = server.port.toString()
        SettingsHolder.settings.webSocketSubpath = "device"
        startService()
        // The first message must be declare with the device serial, and the upgrade request's path
        // must be /device.
        val declare = next()
        assertEquals("declare", declare.getString("cmd"))
        assertEquals(DeviceUtils.getSerialNumber(), declare.getString("sn"))
        assertEquals("/device", server.takeRequest(5, TimeUnit.SECONDS)?.path)
    }

    /** A command from the server to this device; the device's reply data. */
    private fun command(data: JSONObject): JSONObject {
        // The server envelope: cmd to_device, to the device serial, form naming the sender
        // server-1, and data holding the command.
        val frame = JSONObject().put("cmd", "to_device").put("to", DeviceUtils.getSerialNumber())
            .put("form", "server-1").put("data", data)
        assertTrue(serverSocket!!.send(frame.toString()))
        // The reply must be a to_client envelope addressed back to server-1; only its data is
        // returned.
        val reply = next()
        assertEquals("to_client", reply.getString("cmd"))
        assertEquals("server-1", reply.getString("to"))
        return reply.getJSONObject("data")
    }

    /**
     * Waits up to 30 s of real time for the next message the device sends. Between 20 ms polls it
     * idles the main looper for 20 ms, so that device work queued there can run. On timeout it
     * throws AssertionError, failing the test.
     */
    private fun next(): JSONObject {
        val until = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            fromServer.poll(20, TimeUnit.MILLISECONDS)?.let { return it }
        }
        throw AssertionError("no message from the device")
    }

    /** The verification screen as VerificationActivity hosts it: GPIO set up, the style's fragment in the content. */
    private fun hostVerificationScreen() {
        // Cleared so that no camera frames reach this screen.
        System.clearProperty("camera.dir")
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).create()
        screen = controller
        // GPIO is set up before the fragment is attached, in the order the doc comment above gives
        // for VerificationActivity.
        GpioManager.getInstance().initBaseGpio()
        controller.get().supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, MainScreenFragment(), "style").commitNow()
        controller.start().resume().visible()
    }

    /** Runs the main looper (and its clock) until the condition holds or 30 s pass. */
    private fun waitFor(condition: () -> Boolean) {
        // Each round moves the looper clock 100 ms and sleeps 10 ms so background threads make
        // progress. The final assertTrue checks the condition once more, so a timeout fails the
        // test instead of returning quietly.
        val until = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    private fun connectTcp(): Socket {
        SettingsHolder.settings.deviceCMType = 1
        startService()
        // Retries for 10 s, because connecting throws IOException until the service's listener is
        // open; the looper is idled between attempts so the service can get there. The 30 s
        // soTimeout makes a missing reply fail receive rather than hang.
        val until = System.currentTimeMillis() + 10_000
        while (true) {
            try {
                return Socket("127.0.0.1", TcpClient.PORT).apply { soTimeout = 30_000 }
            } catch (e: java.io.IOException) {
                if (System.currentTimeMillis() > until) throw e
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
        }
    }

    /** A PC tool frame: 0x03, function code, data length (4 bytes), data, header CRC, data CRC, 0x0D. */
    private fun send(pc: Socket, functionCode: Byte, data: ByteArray?) {
        // packMessage builds the frame described above; null data is passed on for commands that
        // carry none.
        pc.getOutputStream().write(ProtocolCodec().packMessage(functionCode, data))
        pc.getOutputStream().flush()
    }

    /** The device's reply: its function code and data. */
    private fun receive(pc: Socket): Pair<Byte, ByteArray> {
        // Reads the 6-byte head (0x03, function code, 4 length bytes) and then length + 3 more
        // bytes: the data, two CRC bytes and 0x0D. For the error reply, length 2 means 5 more
        // bytes, of which copyOf(2) keeps 0x0e 0x41. Only the first and last bytes of the frame
        // are checked.
        val input = DataInputStream(pc.getInputStream())
        val head = ByteArray(6)
        input.readFully(head)
        assertEquals(0x03.toByte(), head[0])
        val length = PacketParser.readDataLength(head)
        val rest = ByteArray(length + 3)
        input.readFully(rest)
        assertEquals(0x0D.toByte(), rest.last())
        return head[1] to rest.copyOf(length)
    }
}
