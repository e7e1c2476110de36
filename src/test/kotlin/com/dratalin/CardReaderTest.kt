package com.dratalin

import com.dratalin.repo.db.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.wiegand.WiegandLine
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Card readers as the verification screens use them (CardReaderImpl.getReadCardImpl by the
 * readCardType setting, read, then queryPersonnelByICCard against PersonnelDao): the Wiegand
 * reader on the stand-in line and the serial reader on a pseudo-terminal.
 */
@RunWith(RobolectricTestRunner::class)
class CardReaderTest {

    private val cards = LinkedBlockingQueue<String>()
    private var reader: CardReaderImpl? = null

    @Before
    fun setUp() {
        // the shared database instance opens this test's file afresh
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.let {
            (it.get(null) as AppDatabase?)?.close()
            it.set(null, null)
        }
        WiegandLine.reset()
        val dao = AppDatabase.getInstance(App.instance()).personnelInfoDao()
        // 12345678 is BC614E
        Executors.newSingleThreadExecutor().submit {
            dao.insert(PersonnelInfo("P1", "Alice", "/face/P1.jpg", cardNumber = "BC614E"))
        }.get()
    }

    @After
    fun tearDown() {
        reader?.unInit()
    }

    @Test
    fun wiegandCardOfAKnownPersonIsFoundAnUnknownCardIsNot() {
        val wiegand = CardReaderImpl.getReadCardImpl(1)!!.also { reader = it }
        wiegand.read { cards.put(it) }

        WiegandLine.transmit("12345678")
        val card = cards.poll(5, TimeUnit.SECONDS)
        assertEquals("BC614E", card)
        assertEquals("Alice", runBlocking { wiegand.queryPersonnelByICCard(card!!) }?.userName)
        assertTrue(wiegand.verificationICCard("BC614E"))

        WiegandLine.transmit("777")
        val unknown = cards.poll(5, TimeUnit.SECONDS)
        assertEquals("309", unknown)
        assertNull(runBlocking { wiegand.queryPersonnelByICCard(unknown!!) })
        assertFalse(wiegand.verificationICCard("BC614E"))
    }

    @Test
    fun passIsSentOutAsWiegand26() {
        val out = CardReaderImpl.getWriteCardImpl(1)!!.also { reader = it }
        assertTrue(out.write("BC614E"))
        assertFalse(out.write(" "))
        assertEquals(listOf("26:BC614E"), WiegandLine.written)
    }

    @Test
    fun serialReaderFrameGivesTheCardNumber() {
        PseudoTerminal().use { device ->
            val serial = CardReader().also { reader = it }
            serial.read(device.path, 9600) { cards.put(it) }
            // type 01, length 0A: bytes 5..13 are the number
            device.write(byteArrayOf(0x20, 0x00, 0x00, 0x0A, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0xBC.toByte(), 0x61, 0x4E, 0x00, 0x03))
            assertEquals("BC614E00", cards.poll(5, TimeUnit.SECONDS))
        }
    }
}
