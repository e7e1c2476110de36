package com.dratalin

import android.content.Context
import android.util.Log

/**
 * Stand-in for the online text-to-speech SDK wrapper (no registry serves it): it logs what it would speak.
 * TtsManager is the same wrapper under another name.
 */
class BaiduTTSUtils private constructor(private val context: Context) {

    private var initialised = false

    fun init() {
        initialised = true
        Log.i(TAG, "init")
    }

    fun speak(text: String) {
        Log.i(TAG, if (initialised) "speak: $text" else "not initialised, would speak: $text")
    }

    fun release() {
        initialised = false
        Log.i(TAG, "release")
    }

    companion object {
        private const val TAG = "TTS"

        @Volatile
        private var instance: BaiduTTSUtils? = null

        fun getInstance(context: Context): BaiduTTSUtils =
            instance ?: synchronized(this) {
                instance ?: BaiduTTSUtils(context.applicationContext ?: context).also { instance = it }
            }
    }
}

typealias TtsManager = BaiduTTSUtils
