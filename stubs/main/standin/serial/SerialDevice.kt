package standin.serial

import java.io.FileDescriptor
import java.io.RandomAccessFile

/**
 * Stands in for the serial line behind the native library `serial_port` of
 * org.evlanex.serial.utils.SerialPort: the device path is opened for reading and writing as a file,
 * so a pseudo-terminal (or a file) a test holds is the other end of the line. A pseudo-terminal
 * carries bytes at any rate, so the baud rate is only kept.
 */
class SerialDevice(val path: String, val baudRate: Int) {

    private val file = RandomAccessFile(path, "rw")

    val fd: FileDescriptor
        get() = file.fd

    fun close() {
        file.close()
    }
}
