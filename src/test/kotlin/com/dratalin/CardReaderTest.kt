/*
 * Covers CardReaderImpl's Wiegand output and serial card reader. WiegandLine is reset before each
 * test, so its written log holds only that test's output. Whichever reader a test created is
 * uninitialised afterwards.
 */
package com.dratalin

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.wiegand.WiegandLine
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Card readers beside the verification screen's swipe-card test (VerificationScreenTest): the pass
 * sent out as Wiegand 26, and the serial reader's frame on a pseudo-terminal.
 */
@RunWith(RobolectricTestRunner::class)
class CardReaderTest {

    private val cards = LinkedBlockingQueue<String>()
    private var reader: CardReaderImpl? = null

    @Before
    fun setUp() {
        WiegandLine.reset()
    }

    @After
    fun tearDown() {
        reader?.unInit()
    }

    @Test
    fun passIsSentOutAsWiegand26() {
        val out = CardReaderImpl.getWriteCardImpl(1)!!.also { reader = it }
        assertTrue(out.write("BC614E"))
        // A blank pass is refused and puts nothing on the line, as the single entry checked below
        // shows.
        assertFalse(out.write(" "))
        assertEquals(listOf("26:BC614E"), WiegandLine.written)
    }

    @Test
    fun serialReaderFrameGivesTheCardNumber() {
        PseudoTerminal().use { device ->
            val serial = CardReader().also { reader = it }
            // The callback may run on another thread. The queue hands the number over, and poll
            // waits at most 5 s, returning null if no frame is decoded.
            serial.read(device.path, 9600) { cards.put(it) }
            // type 01, length 0A: bytes 5..13 are the number
            device.write(byteArrayOf(0x20, 0x00, 0x00, 0x0A, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0xBC.toByte(), 0x61, 0x4E, 0x00, 0x03))
            // The expected number is the hex of the four bytes BC 61 4E 00. The zero bytes before
            // them do not appear in it.
            assertEquals("BC614E00", cards.poll(5, TimeUnit.SECONDS))
        }
    }
}
