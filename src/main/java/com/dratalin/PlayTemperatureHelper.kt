/*
 * Turns a temperature reading into a timed series of voice hints, and loads or unloads the voice
 * clips it needs. Load and unload calls are guarded by two flags, so repeated calls do nothing
 * until the opposite call resets the flag. playTemperature plays hint 327 at once, then schedules
 * two shared, lazily created runnables to play the integer and decimal parts after
 * locale-dependent delays. Before scheduling, it removes any runs still pending from an earlier
 * call.
 */
package com.dratalin

import com.dratalin.AppHandlerHolder.DataRunnable

class PlayTemperatureHelper {

    fun loadHypothermia() {
        // Setting the flag before loading means a second call returns early, even if the first
        // call is still inside the block.
        if (hypothermiaLoaded) return
        hypothermiaLoaded = true
        VoicePlayer.getInstance().run {
            loadVoice(R.raw.ad, 425)
            loadVoice(R.raw.ag, 432)
            loadVoice(R.raw.ah, 433)
            loadVoice(R.raw.ai, 434)
        }
    }

    fun unloadHypothermia() {
        if (!hypothermiaLoaded) return
        hypothermiaLoaded = false
        VoicePlayer.getInstance().run {
            unloadVoice(425)
            unloadVoice(432)
            unloadVoice(433)
            unloadVoice(434)
        }
    }

    fun loadTemperatureVoice() {
        if (temperatureVoiceLoaded) return
        temperatureVoiceLoaded = true
        VoicePlayer.getInstance().run {
            // Voices 435–443 match integer temperatures 35–43 through the 400 + value mapping in
            // playTemperature.
            loadVoice(R.raw.aj, 435)
            loadVoice(R.raw.ak, 436)
            loadVoice(R.raw.al, 437)
            loadVoice(R.raw.am, 438)
            loadVoice(R.raw.an, 439)
            loadVoice(R.raw.ao, 440)
            loadVoice(R.raw.ap, 441)
            loadVoice(R.raw.aq, 442)
            loadVoice(R.raw.ar, 443)
            // Voices 501–509 match decimal digits 1–9 through 500 + value. Voice 327 is the
            // opening hint.
            loadVoice(R.raw.at, 501)
            loadVoice(R.raw.au, 502)
            loadVoice(R.raw.av, 503)
            loadVoice(R.raw.aw, 504)
            loadVoice(R.raw.ax, 505)
            loadVoice(R.raw.ay, 506)
            loadVoice(R.raw.az, 507)
            loadVoice(R.raw.b0, 508)
            loadVoice(R.raw.b1, 509)
            loadVoice(R.raw.ab, 327)
        }
    }

    fun unloadTemperatureVoice() {
        if (!temperatureVoiceLoaded) return
        temperatureVoiceLoaded = false
        VoicePlayer.getInstance().run {
            unloadVoice(435)
            unloadVoice(436)
            unloadVoice(437)
            unloadVoice(438)
            unloadVoice(439)
            unloadVoice(440)
            unloadVoice(441)
            unloadVoice(442)
            unloadVoice(443)
            unloadVoice(501)
            unloadVoice(502)
            unloadVoice(503)
            unloadVoice(504)
            unloadVoice(505)
            unloadVoice(506)
            unloadVoice(507)
            unloadVoice(508)
            unloadVoice(509)
            unloadVoice(327)
        }
    }

    /**
     * Plays the temperature as voice hints: the integer part as voice 400 + value, the part after
     * the decimal point as voice 500 + value. Returns the total delay used, or 0 if nothing is played.
     */
    fun playTemperature(temperature: Float): Int {
        // A NaN or infinite value has no numeric part before the dot, so toIntOrNull gives null
        // and the method returns 0.
        val temperatureArray = temperature.toString().split(".")
        return temperatureArray[0].toIntOrNull()?.let { mainTemperature ->
            this.defaultRemoveCallback(mPlayIntentRunnable)
            this.defaultRemoveCallback(mPlayDecimalRunnable)

            VoicePlayer.getInstance().playHint(327)
            // For 36.5 in a non-English locale, voice 436 is posted at 500 ms.
            var delay = if (LocaleHolder.isEnglishLanguage()) { 600 }  else { 500 }
            mPlayIntentRunnable.data = mainTemperature + 400
            this.defaultPostDelayed(delay.toLong(), mPlayIntentRunnable)

            temperatureArray[1].toIntOrNull()?.let { subTemperature ->
                if (subTemperature > 0) {
                    mPlayDecimalRunnable.data = subTemperature + 500
                    // Continuing 36.5: 500 + 580 = 1080 ms for voice 505. For 33 or 43 the gap is
                    // 700 instead.
                    delay += if (LocaleHolder.isEnglishLanguage()) { 800 }  else { (if (mainTemperature == 33 || mainTemperature == 43) { 700 }  else { 580 })  }
                    this.defaultPostDelayed(delay.toLong(), mPlayDecimalRunnable)
                    // This adds trailing time for the last clip, so 36.5 returns 1200, or 2200 in
                    // English (600 + 800 + 800).
                    delay += if (LocaleHolder.isEnglishLanguage()) { 800 }  else { 120 }
                }
            }
            delay
        }?: 0
    }

    private var hypothermiaLoaded = false
    private var temperatureVoiceLoaded = false

    private val mPlayDecimalRunnable by lazy {
        object : DataRunnable("") {
            override fun run() {
                // Plays nothing if data was never set to an Int.
                data.cast<Int>()?.let { VoicePlayer.getInstance().playHint(it) }
            }
        }
    }

    private val mPlayIntentRunnable by lazy {
        object : DataRunnable("") {
            override fun run() {
                data.cast<Int>()?.let { VoicePlayer.getInstance().playHint(it) }
            }
        }
    }

}
