/*
 * Keeps one shared player that preloads raw audio clips into a SoundPool and stores each sound id
 * under an integer hint flag. The load groups fill that map. playHint looks up a flag and plays
 * its clip, or speaks fallback text through the TTS helper when nothing is loaded. The unload
 * groups and clear release ids from both the pool and the map.
 */
package com.dratalin

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.util.SparseIntArray
import androidx.annotation.RawRes

class VoicePlayer {
    /**
     * The last stream id from play; 0 means there is nothing to stop, and 0 is also what SoundPool
     * returns when play fails.
     */
    private var currentStreamId: Int = 0

    private var mContext: Context = App.instance().applicationContext

    /**
     * 语音播放
     */
    fun playLoaded(assetId: Int, priority: Int) {
        if (0 != this.currentStreamId) {
            this.mSoundPool.stop(currentStreamId)
        }
        if (assetId != 0) {
            // Full volume on both channels, no loop and normal rate; the stream id is kept so the
            // next play can stop it.
            this.currentStreamId = this.mSoundPool.play(assetId, 1.0f, 1.0f, priority, 0, 1.0f)
        } else {
            Logger.logInfo("资源文件错误 ------------------- ")
        }
    }

    /**
     * 百度语音播报
     */
    fun baiduTTSSpeak(text: String) {
        mBaiduTTSUtils?.speak(text)
    }

    fun clear() {
        // Unloads every stored sound id, then empties the map so later loadVoice calls load the
        // clips again.
        val dataSize = mSoundPoolData.size()
        for (i in 0 until dataSize) {
            val assetId = mSoundPoolData.keyAt(i)
            val k = mSoundPoolData.valueAt(i)
            this.mSoundPool.unload(k)
        }
        this.mSoundPoolData.clear()
    }

    fun initBaiduTTS() {
        mBaiduTTSUtils?.init()
    }

    /**
     * 加载体温提示语音
     */
    fun loadBodyTemperatureHint() {
        loadVoice(R.raw.bf, 317)
        loadVoice(R.raw.bg, 318)
        loadVoice(R.raw.bh, 319)
        loadVoice(R.raw.bi, 320)
        loadVoice(R.raw.bk, 119)
        loadVoice(R.raw.bl, 118)
        loadVoice(R.raw.bm, 321)
        loadVoice(R.raw.bn, 323)
        loadVoice(R.raw.bo, 322)
        loadVoice(R.raw.bp, 324)
    }

    fun loadEnrollHint() {
        loadVoice(R.raw.y, 302)
        loadVoice(R.raw.x, 303)
    }

    /**
     * 加载身份证提示语音
     */
    fun loadIDCardHint() {
        loadVoice(R.raw.a9, 312)
        loadVoice(R.raw.a3, 107)
        loadVoice(R.raw.a8, 310)
        loadVoice(R.raw.f, 108)

    }

    /**
     * 加载二维码提示语音
     */
    fun loadQRCodeHint() {
        loadVoice(R.raw.p, 5)
        loadVoice(R.raw.e, 101)
        loadVoice(R.raw.b4, 110)
        loadVoice(R.raw.b5, 109)
        loadVoice(R.raw.b6, 111)
        loadVoice(R.raw.b7, 112)
        loadVoice(R.raw.b8, 113)
        loadVoice(R.raw.b3, 315)
        loadVoice(R.raw.b9, 114)
        loadVoice(R.raw.b_, 102)
        loadVoice(R.raw.a9, 312)
    }

    fun loadSwipeCardHint() {
        loadVoice(R.raw.j, 309)
        loadVoice(R.raw.a7, 105)
        loadVoice(R.raw.a4, 104)
        loadVoice(R.raw.a9, 312)
    }

    fun loadVoice(@RawRes voiceId: Int, hintFlag: Int) {
        if (voiceId == 0) {
            return
        }
        // A negative index means the flag is absent, so a flag already loaded, such as 312, which
        // three groups share, is not loaded twice.
        if (this.mSoundPoolData.indexOfKey(hintFlag) < 0) {
            // SoundPool loads in the background, so the id is stored before the clip may be ready
            // to play.
            this.mSoundPoolData.put(hintFlag, this.mSoundPool.load(mContext, voiceId, 1))
        }
    }

    fun playHint(
        hintFlag: Int,
        ttsWord: String = "",
        priority: Int = 0
    ) {
        if (hintFlag == -1) {
            return
        }
        // get returns 0 for an absent flag, so calling playHint(5, "text") before loadQRCodeHint
        // speaks the text instead.
        val dataId = this.mSoundPoolData.get(hintFlag)
        if (dataId == 0) {
            if (ttsWord.isNotEmpty()) {
                baiduTTSSpeak(ttsWord)
            }
            return
        }
        playLoaded(dataId, priority)
    }

    fun releaseBaiduTTS() {
        mBaiduTTSUtils?.release()
    }

    /**
     * 卸载体温提示语音
     */
    fun unloadBodyTemperatureHint() {
        unloadVoice(317)
        unloadVoice(318)
        unloadVoice(319)
        unloadVoice(320)
        unloadVoice(119)
        unloadVoice(118)
        unloadVoice(321)
        unloadVoice(322)
        unloadVoice(323)
        unloadVoice(324)
    }

    fun unloadEnrollHint() {
        unloadVoice(302)
        unloadVoice(303)
    }

    /**
     * 卸载身份证提示语音
     */
    fun unloadIDCardHint(unloadFaceIDVerify: Boolean = true) {
        unloadVoice(107)
        unloadVoice(310)
        unloadVoice(108)
        // Passing false keeps the shared flag 312 clip loaded for the other groups that also use
        // it.
        if (unloadFaceIDVerify)
            unloadVoice(312)
    }

    /**
     * 卸载二维码提示语音
     */
    fun unloadQRCodeHint(unloadFaceIDVerify: Boolean = true) {
        unloadVoice(5)
        unloadVoice(101)
        unloadVoice(110)
        unloadVoice(109)
        unloadVoice(111)
        unloadVoice(112)
        unloadVoice(113)
        unloadVoice(315)
        unloadVoice(114)
        unloadVoice(102)
        if (unloadFaceIDVerify)
            unloadVoice(312)
    }

    fun unloadSwipeCardHint(unloadFaceIDVerify: Boolean = true) {
        unloadVoice(309)
        unloadVoice(105)
        unloadVoice(104)
        if (unloadFaceIDVerify)
            unloadVoice(312)
    }

    fun unloadVoice(hintFlag: Int) {
        // The default of -1 marks an absent flag, so only stored ids are unloaded, and a second
        // call does nothing.
        this.mSoundPoolData.get(hintFlag, -1).let {
            if (it != -1) {
                this.mSoundPool.unload(it)
                this.mSoundPoolData.delete(hintFlag)
            }
        }
    }

    /**
     * Nullable, so each TTS call is skipped when no helper is returned.
     */
    val mBaiduTTSUtils: BaiduTTSUtils? by lazy { BaiduTTSUtils.getInstance(mContext) }

    val mSoundPoolData: SparseIntArray by lazy {
        SparseIntArray(10)
    }

    val mSoundPool: SoundPool by lazy {
        val audioAttributes = AudioAttributes.Builder().run {
            setUsage(AudioAttributes.USAGE_GAME)
            setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            build()
        }
        // A single stream, so together with the stop in playLoaded only one hint sounds at a time.
        SoundPool.Builder().setMaxStreams(1).setAudioAttributes(audioAttributes).build()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: VoicePlayer? = null
        /**
         * The volatile field is read once without locking, then checked again inside the lock so
         * that two threads cannot both create a player.
         */
        fun getInstance(): VoicePlayer {
            var t = instance
            if (t == null) {
                synchronized(this) {
                    t = instance
                    if (t == null) {
                        t = VoicePlayer()
                        instance = t
                    }
                }
            }
            return t!!
        }

    }
}
