package com.dratalin

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dratalin.verification.temperature.BodyTemperaturePresenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A fault path beside the verification screen's temperature tests (VerificationScreenTest):
 * BodyTemperaturePresenter as the screen drives it (onResume, then detectBodyTemperature) with the
 * thermometer on the other end of a pseudo-terminal sending a frame cut short.
 */
@RunWith(RobolectricTestRunner::class)
class BodyTemperatureTest {

    private lateinit var thermometer: PseudoTerminal
    private lateinit var presenter: BodyTemperaturePresenter

    /** What the thermometer answers to the query A5 35 02 DC. */
    @Volatile
    private var answer = ByteArray(0)

    private val owner = object : LifecycleOwner {
        override val lifecycle: Lifecycle = LifecycleRegistry.createUnsafe(this)
    }

    @Before
    fun setUp() {
        thermometer = PseudoTerminal()
        SettingsHolder.bodyTemperatureDetectMode = 1
        SettingsHolder.bodyTemperatureSerialPortType = 2
        SettingsHolder.bodyTemperatureSerialPort = thermometer.path
        Thread {
            try {
                while (true) {
                    val command = thermometer.read(4).map { it.toInt() and 0xFF }
                    if (command == listOf(0xA5, 0x35, 0x02, 0xDC)) {
                        Thread.sleep(100)
                        thermometer.write(answer)
                    }
                }
            } catch (_: Exception) {
            }
        }.apply { isDaemon = true }.start()
        presenter = BodyTemperaturePresenter(BodyTemperatureConfigFactory())
        presenter.onResume(owner)
    }

    @After
    fun tearDown() {
        presenter.release()
        thermometer.close()
    }

    @Test
    fun frameCutShortGivesNoReading() {
        answer = frame(36.6f).copyOf(1000)
        assertEquals(4, presenter.detectBodyTemperature(false)!!.first)
    }

    @Test
    fun pausingTheScreenEndsThePortsWriter() {
        assertTrue(within { writers() > 0 })
        presenter.onPause(owner)
        assertTrue(within { writers() == 0 })
    }

    /** Whether [done] holds within five seconds. */
    private fun within(done: () -> Boolean): Boolean {
        repeat(250) { if (done()) return true else Thread.sleep(20) }
        return done()
    }

    /** Threads of the port's write loop waiting for something to send. */
    private fun writers() = Thread.getAllStackTraces().values.count { stack ->
        stack.any { it.methodName == "take" } &&
            stack.any { it.className.startsWith("org.evlanex.serial.utils.SerialPort\$loopWrite") }
    }

    /**
     * A 1544-byte frame: 5A 5A 02 06, 768 pixel temperatures in hundredths of a degree (low byte
     * first) at 25 °C with a face whose three warmest distinct pixels are [body] + 0.2, + 0.1 and
     * [body], the probe at 34.18 °C, two spare bytes.
     */
    private fun frame(body: Float): ByteArray {
        val pixels = IntArray(768) { 2500 }
        val hundredths = Math.round(body * 100)
        for (i in 300 until 340) pixels[i] = hundredths - (i % 3) * 10 + 20
        val bytes = ByteArray(1544)
        byteArrayOf(0x5A, 0x5A, 0x02, 0x06).copyInto(bytes)
        pixels.forEachIndexed { i, t ->
            bytes[4 + i * 2] = (t and 0xFF).toByte()
            bytes[5 + i * 2] = (t shr 8).toByte()
        }
        bytes[1540] = (3418 and 0xFF).toByte()
        bytes[1541] = (3418 shr 8).toByte()
        return bytes
    }
}
