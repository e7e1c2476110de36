package com.dratalin

import android.content.Context
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UsbTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @After
    fun tearDown() {
        System.clearProperty("usb.dir")
    }

    /** A USB stick (one mass-storage interface) attached to the UsbManager, its medium the folder [stick]. */
    private fun attachStick(stick: File) {
        System.setProperty("usb.dir", stick.path)
        val iface = ReflectionHelpers.callConstructor(
            UsbInterface::class.java,
            ClassParameter.from(Int::class.java, 0), ClassParameter.from(Int::class.java, 0),
            ClassParameter.from(String::class.java, "storage"),
            ClassParameter.from(Int::class.java, UsbConstants.USB_CLASS_MASS_STORAGE),
            ClassParameter.from(Int::class.java, 6), ClassParameter.from(Int::class.java, 80)
        )
        val config = ReflectionHelpers.callConstructor(
            UsbConfiguration::class.java,
            ClassParameter.from(Int::class.java, 1), ClassParameter.from(String::class.java, "config"),
            ClassParameter.from(Int::class.java, 0), ClassParameter.from(Int::class.java, 0)
        )
        ReflectionHelpers.callInstanceMethod<Any>(
            config, "setInterfaces", ClassParameter.from(Array<android.os.Parcelable>::class.java, arrayOf(iface))
        )
        val bool = Boolean::class.java
        val builder = ReflectionHelpers.callConstructor(
            Class.forName("android.hardware.usb.UsbDevice\$Builder"),
            ClassParameter.from(String::class.java, "/dev/bus/usb/001/002"),
            ClassParameter.from(Int::class.java, 0x0781), ClassParameter.from(Int::class.java, 0x5567),
            ClassParameter.from(Int::class.java, 0), ClassParameter.from(Int::class.java, 0),
            ClassParameter.from(Int::class.java, 0),
            ClassParameter.from(String::class.java, "SanDisk"), ClassParameter.from(String::class.java, "Cruzer"),
            ClassParameter.from(String::class.java, "1.00"),
            ClassParameter.from(Array<UsbConfiguration>::class.java, arrayOf(config)),
            ClassParameter.from(String::class.java, "4C530001"),
            ClassParameter.from(bool, false), ClassParameter.from(bool, false), ClassParameter.from(bool, false),
            ClassParameter.from(bool, false), ClassParameter.from(bool, false)
        )
        val device = ReflectionHelpers.callInstanceMethod<UsbDevice>(
            builder, "build", ClassParameter.from(Class.forName("android.hardware.usb.IUsbSerialReader"), null)
        )
        val usbManager = App.instance().getSystemService(Context.USB_SERVICE) as UsbManager
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true)
    }

    /** Runs the main looper until [done] holds (the USB jobs run on IO threads and post to the main thread). */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun logcatExportCopiesTheLogFolderToTheStick() {
        val stick = tmp.newFolder("stick")
        attachStick(stick)
        val logs = File(LogoConfig.logcatDirectory).apply { mkdirs() }
        File(logs, "2026-12-14.log").writeText("12:00:00 first line\n12:00:01 second line\n")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        LogcatHelper.getInstance().exportLogcatToUsb(activity)

        val copied = File(stick, "logcat/2026-12-14.log")
        waitFor { copied.exists() && copied.length() == File(logs, "2026-12-14.log").length() }
        assertEquals("12:00:00 first line\n12:00:01 second line\n", copied.readText())
        assertEquals(listOf("2026-12-14.log"), File(stick, "logcat").list()!!.toList())
    }
}
