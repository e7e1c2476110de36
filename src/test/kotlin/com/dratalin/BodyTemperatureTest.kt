package com.dratalin

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dratalin.verification.temperature.BodyTemperaturePresenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Body temperature at the door: BodyTemperaturePresenter as the verification screen drives it
 * (onResume, then detectBodyTemperature for each face), with the thermometer on the other end of
 * the serial line (a pseudo-terminal named by the port setting).
 */
@RunWith(RobolectricTestRunner::class)
class BodyTemperatureTest {

    private lateinit var thermometer: PseudoTerminal
    private lateinit var presenter: BodyTemperaturePresenter

    /** What the thermometer answers to the query A5 35 02 DC. */
    @Volatile
    private var answer = ByteArray(0)
    private val rooms = CopyOnWriteArrayList<Float>()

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
        presenter = BodyTemperaturePresenter(BodyTemperatureConfigFactory(), object : SessionState {
            override fun onTemperature(temperature: Float) {
                rooms.add(temperature)
            }
        })
        presenter.onResume(owner)
    }

    @After
    fun tearDown() {
        presenter.release()
        thermometer.close()
    }

    @Test
    fun normalTemperatureIsShownAndAllowedAFeverIsRefused() {
        answer = frame(36.6f)
        assertEquals(Pair(0, 36.6f), presenter.detectBodyTemperature(false))
        // probe 34.18 °C less the fixed 9.18
        assertEquals(25.0f, rooms.last(), 0.01f)

        // above the 37.5 °C the rule allows
        answer = frame(38.2f)
        assertEquals(Pair(3, 38.2f), presenter.detectBodyTemperature(false))
    }

    @Test
    fun frameCutShortGivesNoReading() {
        answer = frame(36.6f).copyOf(1000)
        assertEquals(4, presenter.detectBodyTemperature(false)!!.first)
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
