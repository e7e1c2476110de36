package org.evlanex.serial.utils

import android.util.Log
import com.dratalin.ReadDataCallback
import com.dratalin.SerialDataListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.LinkedBlockingQueue

/**
 *  ---------------------------------------------------------------------------------------------------
 *  @des Handling serial port connections and data transfer
 *  ---------------------------------------------------------------------------------------------------
 */
class SerialPort(mCallback: ReadDataCallback?) {

    companion object {
        const val TAG = "SerialPort"
        const val BODY_TEMPERATURE_WRITE_ONE: Byte = 0xA5.toByte()
        const val BODY_TEMPERATURE_WRITE_TWO: Byte = 0x35.toByte()
        const val BODY_TEMPERATURE_WRITE_THREE: Byte = 0x02.toByte()
        const val BODY_TEMPERATURE_WRITE_FOUR: Byte = 0xDC.toByte()

        var bYanchi: Boolean = false

        /**
         * Load the native serial_port library when the class is loaded.
         */
        init {
            System.loadLibrary("serial_port")
        }
    }

    private var mFd: FileDescriptor? = null
    private var mFileInputStream: FileInputStream? = null
    private var mFileOutputStream: FileOutputStream? = null
    private var mCallback: ReadDataCallback? = null
    private lateinit var mReadBuffer: ByteArray
    private var mLoopReadJob: Job? = null
    private var mLoopWriteJob: Job? = null
    private var mWaitWriteData: LinkedBlockingQueue<ByteArray> = LinkedBlockingQueue()

    /**
     * Go through the relevant initialization.
     *
     * @param mCallback Receives the data read from the port.
     */
    init {
        this.mCallback = mCallback
    }

    /**
     * Opens [path] at [baudRate] at once and hands every chunk read to [listener]. A port that
     * cannot be opened is logged and stays closed.
     */
    constructor(listener: SerialDataListener, path: String, baudRate: Int) : this(object : ReadDataCallback {
        override fun onReadData(buffer: ByteArray, offset: Int, len: Int): Int {
            listener.SendToFather(buffer, offset, len)
            return 0
        }
    }) {
        try {
            openPort(path, baudRate, 0)
        } catch (t: Exception) {
            Log.e(TAG, "open $path: " + Log.getStackTraceString(t))
        }
    }

    fun ClosePort() = closePort()

    /**
     * The [len] bytes of [buffer] from [offset] as upper-case hex pairs separated by spaces,
     * e.g. "A5 35 02 DC".
     */
    fun dumpBytes(buffer: ByteArray?, offset: Int, len: Int): String {
        if (buffer == null) return ""
        return (offset until minOf(offset + len, buffer.size)).joinToString(" ") { String.format("%02X", buffer[it]) }
    }

    /**
     * Get the byte count of the readable stream.
     */
    private fun available(): Int {
        var ret = 0
        try {
            if (null != mFileInputStream) {
                ret = mFileInputStream!!.available()
            }
        } catch (t: IOException) {
            val message = "run:  available 异常：" + Log.getStackTraceString(t)
        }
        return ret
    }

    /**
     * Check access permissions.
     */
    private fun checkAccessPermission(device: File) {
        if (device.canRead() && device.canWrite()) {
            return
        }

        try {
            val process = Runtime.getRuntime().exec("/system/bin/su")
            val cmd = "chmod 666 ${device.absolutePath}\nexit\n"
            process.outputStream.write(cmd.toByteArray())
            process.outputStream.flush()
            // Access is granted only if su exits with 0 and the device file is afterwards readable
            // and writable; anything else ends in a SecurityException.
            if (process.waitFor() != 0 || !device.canRead() || !device.canWrite()) {
                throw SecurityException()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw SecurityException()
        }
    }

    /**
     * Close the streaming and file descriptors.
     */
    fun closePort() {
        try {
            // The writer is cancelled and the queue cleared first, so bytes still waiting are
            // dropped rather than written while the port closes.
            mLoopWriteJob?.cancel()
            mWaitWriteData.clear()
            mLoopReadJob?.cancel()

            if (mFd != null) {
                close()
            }

            mFileInputStream?.close()
            mFileOutputStream?.close()
        } catch (t: Exception) {
            val message = "closePort: " + Log.getStackTraceString(t)
        }
        mCallback = null
    }

    /**
     * Open the serial port with the specified path and parameters, then start the read and write loops.
     *
     * @throws SecurityException
     * @throws IOException
     */
    @Throws(IOException::class)
    fun openPort(device: File?, flags: Int, mode: Int) {
        checkAccessPermission(device!!)

        val message = "Open serial port " + device.path

        // The native open returns null on failure; that is turned into an IOException so the
        // streams and loops are never set up without a descriptor.
        mFd = open(device.absolutePath, flags, mode) ?: throw IOException()
        mReadBuffer = ByteArray(512)
        // Both streams share the single descriptor from open, so closePort closes it through the
        // native close and then closes the streams as well.
        mFileInputStream = FileInputStream(mFd)
        mFileOutputStream = FileOutputStream(mFd)

        loopRead()
        loopWrite()
    }

    @Throws(IOException::class)
    fun openPort(port: String?, flags: Int, mode: Int) {
        openPort(File(port), flags, mode)
    }

    /**
     *  @description  监听读流的数据
     */
    private fun loopRead() {
        mLoopReadJob?.cancel()
        mLoopReadJob = GlobalScope.launch(Dispatchers.IO) {
            var len = 0 //当前累计读到多少个字节
            val max = mReadBuffer.size
            var size = max
            var offset = 0

            // The loop polls available() without pausing, so it keeps running even when no data
            // arrives.
            while (isActive) {
                try {
                    val availableCount = available()
                    if (availableCount > 0) {
                        len = read(mReadBuffer, offset, size)
                        if (len > 0) {
                            if (bYanchi) {
                                // When bYanchi is set, waiting 700 ms after the first chunk lets
                                // more of the frame arrive so the second read can gather it into
                                // the same callback.
                                delay(700)
                            }
                            if (available() > 0) {
                                // The second read appends after the kept prefix and the first
                                // one's bytes, at offset + len, and is capped by size - len.
                                len += read(mReadBuffer, offset + len, size - len)
                            }
                        }
                        // onReadData returns how many bytes at the start of the buffer to keep for
                        // the next read; a null callback skips to the next poll without changing
                        // offset or size.
                        var count = mCallback?.onReadData(mReadBuffer, 0, len + offset) ?: continue

                        // A returned count of max or more would leave no room to read into, so the
                        // buffer is reset to empty instead, e.g. with a 512-byte buffer a count of
                        // 512 becomes 0.
                        if (count >= max) count = 0
                        offset = count
                        size = max - offset
                    }
                } catch (e: CancellationException) {
                    break
                } catch (t: Exception) {
                    val message = "run: error " + Log.getStackTraceString(t)
                }
            }
        }
    }

    private fun loopWrite() {
        mLoopWriteJob?.cancel()
        mLoopWriteJob = GlobalScope.launch(Dispatchers.IO) {
            try {
                while (isActive){
                    // take blocks until data is queued; cancelling the job interrupts the
                    // waiting thread.
                    val bytes = runInterruptible { mWaitWriteData.take() }
                    write(bytes, 0, bytes.size)
                    // Each queued packet is followed by a 400 ms pause, which spaces writes to the
                    // device.
                    delay(400)
                }
            } catch (e: CancellationException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Read data.
     */
    fun read(buf: ByteArray?, offset: Int = 0, size: Int): Int {
        val message = "read  offset:  ${offset}size: ${size}"
        var ret = -1
        if (null != mFileInputStream && null != buf) {
            // A range that runs past the end of the buffer returns -1 without reading.
            if (offset + size > buf.size) {
                return ret
            }

            try {
                ret = mFileInputStream?.read(buf, offset, size) ?: -1
            } catch (e: IOException) {
                val errorMessage = "异常 ${Log.getStackTraceString(e)}"
            }
        }

        return ret
    }


    fun send(data: ByteArray?) : Boolean{
        return if(data == null){
            false
        } else{
            // The queue is unbounded, so offer returns true for any non-null array.
            mWaitWriteData.offer(data)
        }
    }

    /**
     * Write the data to the writabe stream.
     */
    private fun write(buf: ByteArray?, offset: Int, size: Int): Boolean {
        return mFileOutputStream?.run {
            try {
                this.write(buf, offset, size)
                flush()
                true
            } catch (e: IOException) {
                e.printStackTrace()
                false
            }
        } ?: false
    }

    /** Device initialization, release operation.  */
    private external fun open(path: String?, baudRate: Int, flags: Int): FileDescriptor?
    private external fun close()

}
