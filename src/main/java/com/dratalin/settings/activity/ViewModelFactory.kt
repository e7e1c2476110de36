/*
 * Each invocation builds a new VoiceViewModelFactory, usable as a function value.
 */
package com.dratalin.settings.activity

import com.dratalin.VoiceViewModelFactory

object ViewModelFactory : () -> VoiceViewModelFactory {
    override fun invoke(): VoiceViewModelFactory {
        return VoiceViewModelFactory()
    }
}
