/*
 * Builds a new SoundPool on every invoke, with audio attributes set for game usage and music
 * content.
 */
package com.dratalin.settings.activity

import android.media.AudioAttributes
import android.media.SoundPool

internal object SoundPoolSupplier : () -> SoundPool {
    override fun invoke(): SoundPool {
        val audioAttributesBuilder = AudioAttributes.Builder()
        audioAttributesBuilder.setUsage(AudioAttributes.USAGE_GAME)
        audioAttributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
        // At most five streams can play at the same time from this pool.
        return SoundPool.Builder()
            .setMaxStreams(5)
            .setAudioAttributes(audioAttributesBuilder.build())
            .build()
    }
}
