/*
 * Only the range of buffer starting at offset and running for size bytes belongs to the chunk.
 */
package com.dratalin;

/**
 * Receives each chunk read from a serial port opened with SerialPort(listener, path, baudRate):
 * {@code size} bytes of {@code buffer} from {@code offset}.
 */
public interface SerialDataListener {

    void SendToFather(byte[] buffer, int offset, int size);
}
