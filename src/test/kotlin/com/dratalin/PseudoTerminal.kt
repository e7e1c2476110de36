/*
 * Spawns a python3 relay that opens a pseudo-terminal pair, puts the slave in raw mode and prints
 * the slave's name. It then copies its stdin to the master and the master to its stdout. The
 * Kotlin side reads that first line as path, writes through the process's stdin and reads from its
 * stdout; closing stdin makes the relay exit.
 */
package com.dratalin

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.TimeUnit

/**
 * The device end of a serial line for tests: a pseudo-terminal in raw mode opened by a python3
 * relay. [path] is the terminal the app opens as its serial port; [write] sends bytes to the app,
 * [read] takes bytes the app wrote.
 */
class PseudoTerminal : Closeable {

    /**
     * The up thread calls os._exit when stdin reaches end of file, which is what lets close end
     * the process.
     */
    private val process: Process = ProcessBuilder(
        "python3", "-u", "-c", """
import os, pty, sys, threading, tty
m, s = pty.openpty()
tty.setraw(s)
sys.stdout.write(os.ttyname(s) + "\n"); sys.stdout.flush()
def up():
    while True:
        d = os.read(0, 4096)
        if not d:
            os._exit(0)
        os.write(m, d)
threading.Thread(target=up, daemon=True).start()
while True:
    os.write(1, os.read(m, 4096))
""".trimIndent()
    ).start()

    private val fromApp: InputStream = process.inputStream
    private val toApp: OutputStream = process.outputStream

    /**
     * Declared after the streams because properties initialise in declaration order; readLine
     * blocks until the relay prints the terminal name.
     */
    val path: String = readLine()

    private fun readLine(): String {
        val line = ByteArrayOutputStream()
        while (true) {
            val b = fromApp.read()
            check(b >= 0) { "python3 pty relay did not start" }
            if (b == '\n'.code) return line.toString()
            line.write(b)
        }
    }

    fun write(bytes: ByteArray) {
        toApp.write(bytes)
        toApp.flush()
    }

    /** Exactly [count] bytes the app wrote (blocks until they come). */
    fun read(count: Int): ByteArray {
        // A single read may return fewer bytes than asked for, so the loop continues until count
        // bytes arrive; -1 means the relay has ended.
        val bytes = ByteArray(count)
        var n = 0
        while (n < count) {
            val r = fromApp.read(bytes, n, count - n)
            check(r >= 0) { "pty relay closed" }
            n += r
        }
        return bytes
    }

    override fun close() {
        // Closing stdin makes the relay's reader see end of file and exit; the process is killed
        // if it is still alive after 2 s.
        toApp.close()
        if (!process.waitFor(2, TimeUnit.SECONDS)) process.destroyForcibly()
    }
}
