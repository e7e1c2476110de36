/*
 * Launcher.main runs StartApp through JUnitCore. start() launches the entry activity, drives time
 * in 100 ms ticks with ServiceHost.run before each tick, then records the result with screenshot
 * and dump. ServiceHost keeps state across ticks: one controller per service class, the callbacks
 * already told and a running start id. So run must be called on every tick, because services and
 * callbacks the app creates during a tick are picked up on the next call. Teardown goes activity
 * first, then hosted services, then the licence server.
 */
package com.dratalin.launch

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dratalin.ActivationFlavor
import com.dratalin.PreferenceStore
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import standin.licence.LicenceServer
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/**
 * Starts the app without a device: Robolectric (reached through JUnit, the only public way to get a sandbox)
 * creates App, resolves the manifest's launcher activity and starts it, idles the main looper for
 * `-Dstart.seconds` while [ServiceHost] does the host's part for the services, prints Logcat and saves a screenshot of each step (`-Dscreenshot.dir`, default
 * app/target/screens): the splash at 3 s (`start-1-splash.png`), the screen at the end
 * (`start-2-screen.png`), and a dialog shown over it, if any (`start-3-dialog.png`). The activation
 * setting points at the licence-server stand-in on this machine. The class name does not match
 * surefire's *Test patterns, so `mvn test` does not run it.
 *
 *   mvn -q test-compile exec:java@start          (from the root)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
class StartApp {
    @Test
    fun start() {
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        val licenceServer = LicenceServer()
        // This is written before the activity is created, so anything that reads the key during
        // startup sees this machine's server.
        PreferenceStore.putString(ActivationFlavor.KEY_AUTH_SERVER, licenceServer.address)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no MAIN/LAUNCHER activity in the manifest")
        Log.i("StartApp", "launching ${launch.component}")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<out Activity>
        val controller = Robolectric.buildActivity(cls, Intent(launch)).setup()
        val host = ServiceHost(app)

        // The default "6" gives 6 * 10 = 60 steps of 100 ms of looper time. A value that is not a
        // whole number throws NumberFormatException.
        val seconds = System.getProperty("start.seconds", "6").toLong()
        for (step in 1..seconds * 10) {
            // Called before each idle, so services started and callbacks registered in the
            // previous tick are served now.
            host.run()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // advances the clock too
            // This is real time, not looper time; the default 60 steps add about 1.2 s of waiting.
            Thread.sleep(20) // lets background dispatchers and executors run
            // Step 30 is 30 * 100 ms = 3 s of looper time.
            if (step == 30L) screenshot(controller.get().window.decorView, "start-1-splash.png")
        }
        screenshot(controller.get().window.decorView, "start-2-screen.png")
        // getLatestDialog can return a dialog already dismissed, so only one still showing is
        // captured.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            screenshot(it.window!!.decorView, "start-3-dialog.png")
        }
        Log.i("StartApp", "view tree after ${seconds}s:")
        dump(controller.get().window.decorView, 0)
        controller.pause().stop().destroy()
        host.close()
        licenceServer.close()
    }

    private fun screenshot(root: View, name: String) {
        // A view never laid out has width or height 0, and createBitmap rejects sizes below 1, so
        // each side is raised to at least 1 pixel.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val dir = File(System.getProperty("screenshot.dir", "app/target/screens")).apply { mkdirs() }
        File(dir, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        Log.i("StartApp", "screenshot: ${File(dir, name).absolutePath}")
    }

    private fun dump(v: View, depth: Int) {
        // getResourceEntryName throws for ids with no resource entry, such as generated ones,
        // which print as "?". Views without an id print no # part.
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("?") else ""
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + (if (id.isNotEmpty()) " #$id" else "") + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}

/**
 * The host's part that Android does for a running app and Robolectric does not: the services the app
 * started are created (once) and handed each start, and the network callbacks it registered are told
 * that the active network is there.
 */
class ServiceHost(private val app: Application) {
    /**
     * Keyed by service class name: the first intent for a class creates its controller and later
     * ones reuse it. Insertion order is the order close destroys them.
     */
    private val services = LinkedHashMap<String, ServiceController<Service>>()
    private val toldCallbacks = HashSet<ConnectivityManager.NetworkCallback>()
    /**
     * Shared by all services and incremented before use, so the first start gets 1 and the next
     * gets 2.
     */
    private var startId = 0

    fun run() {
        while (true) {
            // Each call consumes one pending started-service intent. Services started from
            // onStartCommand inside this loop are picked up before it ends.
            val intent = shadowOf(app).nextStartedService ?: break
            val name = intent.component!!.className
            @Suppress("UNCHECKED_CAST")
            val service = services.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create() }
            service.withIntent(intent).startCommand(0, ++startId)
        }
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // With no active network nobody is told; callbacks registered now are told on a later call
        // once a network is active.
        val network = connectivity.activeNetwork ?: return
        // Iterating over a copy lets a callback register or unregister inside onAvailable without
        // disturbing the loop.
        for (callback in shadowOf(connectivity).networkCallbacks.toList()) {
            if (toldCallbacks.add(callback)) callback.onAvailable(network)
        }
    }

    fun close() = services.values.forEach { it.destroy() }
}

object Launcher {
    @JvmStatic
    fun main(args: Array<String>) {
        // Keeps a value given on the command line and otherwise sets false. It is set before
        // JUnitCore creates the runner that reads it.
        System.setProperty("robolectric.usePreinstrumentedJars", System.getProperty("robolectric.usePreinstrumentedJars", "false"))
        System.setProperty("robolectric.logging", "stdout") // Logcat of App.onCreate too
        val result = JUnitCore().run(StartApp::class.java)
        result.failures.forEach { println(it.trace) }
        println("start: ${if (result.wasSuccessful()) "OK" else "FAILED"} in ${result.runTime} ms")
        // Robolectric leaves non-daemon threads behind: without an explicit exit exec:java would hang here.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
