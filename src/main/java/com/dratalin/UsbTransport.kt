/*
 * Describes a closeable USB transport bound to one interface with a bulk IN and a bulk OUT
 * endpoint, also offering control transfers, device reset and clearing an endpoint halt.
 */
package com.dratalin

import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import java.io.Closeable
import java.io.IOException
import java.nio.ByteBuffer

interface UsbTransport : Closeable {
    val usbInterface: UsbInterface
    val inEndpoint: UsbEndpoint
    val outEndpoint: UsbEndpoint

    /**
     * Bulk transfers and reset report failure by throwing IOException, while controlTransfer and
     * clearFeatureHalt declare no checked exception.
     */
    @Throws(IOException::class)
    fun bulkInTransfer(buffer: ByteBuffer): Int
    @Throws(IOException::class)
    fun bulkOutTransfer(buffer: ByteBuffer): Int
    fun controlTransfer(
        requestType: Int,
        request: Int,
        index: Int,
        length: Int,
        buffer: ByteArray,
        reqCode: Int
    ): Int
    @Throws(IOException::class)
    fun resetDevice()
    fun clearFeatureHalt(endpoint: UsbEndpoint?)


    companion object {
        // Touches InstanceHolder so it is initialized together with this interface.
        @JvmStatic
        val begin: Boolean =
            run {
                InstanceHolder
                true
            }
    }


    object InstanceHolder
}
