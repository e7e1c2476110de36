/*
 * Meant to be fed every KeyEvent of the window. The one buffer persists across calls, so other
 * typed characters would mix into a scan.
 */
package com.dratalin

import android.view.KeyEvent

/**
 * Reads a QR scanner gun that types like a keyboard: the characters of the key presses are
 * gathered until Enter, then the text goes to [listener].
 */
class QRCodeDecoder(private val listener: ScanListener) {

    interface ScanListener {
        fun onScanValue(value: String)
    }

    private val mBuffer = StringBuilder()

    /**
     * Returns true when the event was a key of the scanner (a printable character or Enter).
     */
    fun analysisKeyEvent(event: KeyEvent?): Boolean {
        if (event == null) return false
        if (event.keyCode == KeyEvent.KEYCODE_ENTER || event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            // Only the release of Enter ends a scan and its press is consumed; Enter with an empty
            // buffer still reports an empty string.
            if (event.action == KeyEvent.ACTION_UP) {
                val value = mBuffer.toString()
                mBuffer.setLength(0)
                listener.onScanValue(value)
            }
            return true
        }
        val char = event.unicodeChar
        // Keys without a character, such as Shift, are left for other handlers.
        if (char == 0) return false
        if (event.action == KeyEvent.ACTION_DOWN) {
            mBuffer.append(char.toChar())
        }
        return true
    }
}
