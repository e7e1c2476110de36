/*
 * The flags argument is ignored here; only the path and the baud rate reach SerialDevice.
 */
package standin.serial

import java.io.FileDescriptor
import java.io.IOException
import org.evlanex.serial.utils.SerialPort
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stands in for the natives of SerialPort (library `serial_port`) under Robolectric: open and close
 * go to a [SerialDevice] on the named path; open gives null when the path cannot be opened, as the
 * native does.
 */
@Implements(SerialPort::class)
class ShadowSerialPort {

    private var device: SerialDevice? = null

    @Implementation
    fun open(path: String?, baudRate: Int, flags: Int): FileDescriptor? {
        return try {
            SerialDevice(path ?: return null, baudRate).also { device = it }.fd
        } catch (e: IOException) {
            null
        }
    }

    @Implementation
    fun close() {
        device?.close()
        device = null
    }
}
