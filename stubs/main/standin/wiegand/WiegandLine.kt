package standin.wiegand

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Stands in for the Wiegand line behind the native library `wiegand` (com.dratalin.wiegand.wiegand).
 * A test puts card readings on the input line with [transmit]; the reader takes them in order with
 * [receive], which waits up to a timeout and gives "0" (no card) when none came, as the driver's
 * read26 does. What the app sends out (write26 / write32) is kept in [written] as "26:<card>" or
 * "32:<card>".
 */
object WiegandLine {

    private val input = LinkedBlockingQueue<String>()
    val written: MutableList<String> = CopyOnWriteArrayList()

    @Volatile
    var isOpen = false

    fun transmit(cardNumber: String) {
        input.put(cardNumber)
    }

    @Throws(InterruptedException::class)
    fun receive(timeoutMillis: Long): String {
        return input.poll(timeoutMillis, TimeUnit.MILLISECONDS) ?: "0"
    }

    fun send(bits: Int, cardNumber: String): Boolean {
        written.add("$bits:$cardNumber")
        return true
    }

    fun reset() {
        input.clear()
        written.clear()
        isOpen = false
    }
}
