/*
 * Plays 150 ms tones through a lazily created music-stream ToneGenerator at volume 80.
 */
package com.dratalin

import android.media.AudioManager
import android.media.ToneGenerator

class TonePlayer {
    private var toneGenerator: ToneGenerator? = null

    fun playTone(tone: Int) {
        if (toneGenerator == null) {
            toneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, 80)
        }
        toneGenerator!!.startTone(tone, 150)
    }

    fun release() {
        toneGenerator?.release()
        // Lets a later playTone build a fresh generator.
        toneGenerator = null
    }
}
