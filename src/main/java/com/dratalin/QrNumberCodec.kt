package com.dratalin

/**
 * The numbers of the legacy visitor QR code ("&"-separated fields), written in base 36.
 */
object QrNumberCodec {

    /**
     * The number a field stands for, or -1 when it is not a base-36 number.
     */
    fun decode(text: String): Long = text.trim().toLongOrNull(36) ?: -1L
}
