/*
 * Pushes camera preview frames as an H.264 live stream over RTMP. addData queues NV21 frames, and
 * a coroutine on the IO dispatcher polls them. It rotates, converts and scales each frame to I420,
 * feeds it through a MediaCodec encoder, and hands the encoded output to an SrsFlvMuxer. publish
 * starts streaming or switches it to a new URL, and release stops it. Recovery is driven by a send
 * timeout: when the RTMP callback stops reporting video, a restart flag is set. The loop acts on
 * that flag by tearing down the encoder and muxer and rebuilding them, with a backoff interval
 * that grows between attempts.
 */
package com.dratalin

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Looper
import android.util.Log
import com.github.faucamp.simplertmp.RtmpHandler
import com.dratalin.tools.JNIYuvUtils
import com.tencent.bugly.crashreport.CrashReport
import java.io.IOException
import java.net.SocketException
import java.util.concurrent.CancellationException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import net.ossrs.yasea.SrsFlvMuxer

class LivePresenter {
    private var mFlvMuxer: SrsFlvMuxer? = null
    private var mMediaCodec: MediaCodec? = null
    /**
     * Encoder timestamps are measured from this base in microseconds; startStream resets it so
     * each new encoder session starts near pts 0.
     */
    private var mPresentTimeUs = 0L
    private val cameraInfo: CameraConfig = CameraConfig.instance
    private val width: Int
    private val height: Int
    /**
     * Unbounded queue shared between the producer (addData) and the encoding coroutine; only the
     * muxer backlog check in addData limits how many frames are queued.
     */
    private val mPreviewData: LinkedBlockingQueue<ByteArray> by lazy {
        LinkedBlockingQueue<ByteArray>()
    }
    /**
     * Once set, addData drops frames and checkRestartInterval refuses to restart; publish clears
     * it again.
     */
    private val isReleased = AtomicBoolean(false)
    /**
     * Set by requestRestart and consumed by the loop coroutine, so the teardown and rebuild run on
     * the loop's thread rather than the caller's.
     */
    @Volatile
    private var mIsRestartPublish = AtomicBoolean(false)
    /**
     * Sized for a 4:2:0 frame at the source resolution, e.g. 640x480 gives 640*480*3/2 = 460800
     * bytes.
     */
    private val mI420: ByteArray by lazy {
        ByteArray(CameraConfig.instance.visibleLightWidth * CameraConfig.instance.visibleLightHeight * 3 / 2)
    }
    private val mAdjustedNV21: ByteArray by lazy {
        ByteArray(CameraConfig.instance.visibleLightWidth * CameraConfig.instance.visibleLightHeight * 3 / 2)
    }

    //上一次发送视频的时间
    private var mLastSendVideoTime = 0L

    /**
     * Heartbeat written on every loop iteration; loop() uses it to decide whether an active job is
     * still alive or stalled.
     */
    @Volatile
    private var mLastLoopTime = 0L

    //记录上一次重启的时间
    private var mLastRestartTime = 0L

    //重启的时间间隔
    private var mRestartInterval: Long = 10000L

    //推流的地址
    private var currentLiveUrl: String = "";

    private var mLoopJob: Job? = null
    /**
     * Only the video-streaming callback affects control flow; the exception callbacks just log and
     * report, and reconnection is left to the send timeout.
     */
    private val mRtmpHandler: RtmpHandler by lazy {
        RtmpHandler(object : RtmpHandler.RtmpListener {
            override fun onRtmpConnecting(msg: String) {
            }

            override fun onRtmpConnected(msg: String) {
            }

            override fun onRtmpVideoStreaming() {
                // Refreshing this timestamp keeps checkSendTimeout from firing, and resetting the
                // interval restores the backoff to its starting value after a successful send.
                mLastSendVideoTime = System.currentTimeMillis()
                mRestartInterval = 10000L
            }

            override fun onRtmpAudioStreaming() {

            }

            override fun onRtmpStopped() {
            }

            override fun onRtmpDisconnected() {
            }

            override fun onRtmpVideoFpsChanged(fps: Double) {
            }

            override fun onRtmpVideoBitrateChanged(bitrate: Double) {
            }

            override fun onRtmpAudioBitrateChanged(bitrate: Double) {
            }

            override fun onRtmpSocketException(e: SocketException) {
                handleException(e)
            }

            override fun onRtmpIOException(e: IOException) {
                handleException(e)
            }

            override fun onRtmpIllegalArgumentException(e: IllegalArgumentException) {
                handleException(e)
            }

            override fun onRtmpIllegalStateException(e: IllegalStateException) {
                handleException(e)
            }
        })
    }

    //停止推流
    private fun stopPublish() {
        // Cancel first so the coroutine stops touching the codec before stopEncoder releases it.
        mLoopJob?.cancel()
        mLoopJob = null
        stopEncoder()
        clearData()
    }

    private fun startStream() {
        Logger.logInfo("推流：startStream ${mLoopJob?.isActive}")
        // nanoTime is divided by 1000 to get microseconds, the unit MediaCodec uses for
        // presentation times.
        mPresentTimeUs = System.nanoTime() / 1000
        // Encoder, then muxer, then loop; the loop reads both mMediaCodec and mFlvMuxer, so they
        // must exist before frames are encoded.
        createEncoder()
        startMuxer(currentLiveUrl)
        loop()
    }

    //开始推流
    private fun startPublish() {
        // Without a network the whole session is released, which clears the URL, so a later
        // publish call is needed to start again.
        if (!NetworkUtils.isConnected(App.instance())) {
            release()
            return
        }
        if (!DeviceCommandHandler.getInstance().checkTcpIsOnLine()) {
            //先连接上 TCP
            Logger.logInfo("推流 tcp 离线，不重新启动")
            return
        }
        // When called from restartPublish on the IO coroutine this posts to the main thread; the
        // loop() call in startStream then finds the current job active with a fresh heartbeat and
        // keeps it.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            //如果是主线程中直接推流
            startStream()
        } else {
            //切换主线程推流
            AppScope.launch(Dispatchers.Main) {
                startStream()
            }
        }

    }

    init {
        val cameraType = cameraInfo.cameraType
        // Picks the encoded output size: types 1 and 2 keep the source size, type 4 uses 640x360,
        // and any other type uses 576x360.
        when (cameraType) {
            1, 2 -> {
                width = CameraConfig.instance.visibleLightWidth
                height = CameraConfig.instance.visibleLightHeight
            }
            4 -> {
                width = 640
                height = 360
            }
            else -> {
                width = 576
                height = 360
            }
        }
    }
    /**
     * Lazy, so it is sized from width and height only after the init block has assigned them.
     */
    private val mAdjustedI420: ByteArray by lazy {
        ByteArray(width * height * 3 / 2)
    }

    /**
     *  初始化编码器
     */
    private fun createEncoder() {
        // Failures are only printed, leaving mMediaCodec null; the loop then polls nothing and
        // skips frames until a restart rebuilds the encoder.
        try {
            //init encode
            val format = MediaFormat()
            format.setString(MediaFormat.KEY_MIME, "video/avc")
            var encoderWidth = width
            var encoderHeight = height
            val o = cameraInfo.visibleLightOrientation
            // For 90 or 270 degrees the encoder dimensions are swapped, e.g. 640x360 becomes 360
            // wide by 640 high.
            if (o % 180 == 90) {
                encoderHeight = width
                encoderWidth = height
            }
            format.setInteger(MediaFormat.KEY_WIDTH, encoderWidth)
            format.setInteger(MediaFormat.KEY_HEIGHT, encoderHeight)
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, 19)
            format.setInteger(MediaFormat.KEY_BIT_RATE, 512_000)
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 24)
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2)
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR)
            mMediaCodec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME))
            mMediaCodec?.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            mMediaCodec?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun requestRestart() {
        if (!NetworkUtils.isConnected(App.instance())) {
            release()
            return
        }

        // loop() also replaces the job if its heartbeat is stale, so a hung coroutine cannot leave
        // the flag unserved.
        mIsRestartPublish.set(true)
        loop()
    }

    private fun stopEncoder() {
        try {
            // The codec is stopped before release, and both references are nulled so the loop sees
            // no encoder until createEncoder runs again.
            mMediaCodec?.stop()
            mMediaCodec?.release()
            mMediaCodec = null

            mFlvMuxer?.stop()
            mFlvMuxer = null
        } catch (e: Exception) {
            Logger.logError("异常：${Log.getStackTraceString(e)}")
        }
    }

    //重启的间隔
    private fun checkRestartInterval() {
        if (isReleased.get()) {
            // 已经释放了，就不要再重启了
            return
        }
        // Treated as still inside the current backoff window, so no restart is attempted. The
        // first call, with mLastRestartTime at 0, goes ahead.
        if (TimeUtils.isIntervalTimePeriod(mLastRestartTime, mRestartInterval)) {
            return
        }
        // Each attempt lengthens the next window, e.g. 10000 becomes 13000, then 16000, until the
        // cap; onRtmpVideoStreaming resets it to 10000.
        mRestartInterval += 3000L
        // coerceAtMost caps the interval at 60 seconds, so the backoff grows by 3 seconds per
        // restart attempt but never exceeds one minute.
        mRestartInterval = mRestartInterval.coerceAtMost(60 * 1000L)
        mLastRestartTime = System.currentTimeMillis()
        requestRestart()
    }

    private fun loop() {
        // An active job whose heartbeat is within 10 seconds is kept; an older one is cancelled
        // and replaced.
        if (mLoopJob != null && mLoopJob!!.isActive) {
            if (TimeUtils.isIntervalTimePeriod(mLastLoopTime, 10000L)) {
                // 已经启动了，如果循环器超过指定时间没走一次，那么终止并重新启动
                return
            }
            mLoopJob?.cancel()
        }

        Logger.logInfo("推流 重新 loop ")

        mLoopJob = AppScope.launch(Dispatchers.IO) {
            try {
                while (isActive) {
                    mLastLoopTime = System.currentTimeMillis()
                    // The restart runs inside this coroutine, and the following iterations
                    // continue with the rebuilt encoder and muxer.
                    if (mIsRestartPublish.get()) {
                        mIsRestartPublish.set(false)
                        restartPublish()
                    }else{
                        // While the muxer holds more than 5 unsent frames, encoding pauses; the
                        // timeout check still runs so a stuck connection leads to a restart.
                        val videoFrameCacheNumber = mFlvMuxer?.videoFrameCacheNumber?.get() ?: 0
                        if (videoFrameCacheNumber > 5) {
                            checkSendTimeout()
                            Logger.logInfo("推流 剩余数量： ${mFlvMuxer?.videoFrameCacheNumber?.get()}")
                            continue
                        }
                        val mediaCodec = mMediaCodec
                        if (mediaCodec != null) {
                            // Stamped before the frame is processed, relative to mPresentTimeUs.
                            val pts = System.nanoTime() / 1000 - mPresentTimeUs
                            val data = mPreviewData.poll()
                            if (data != null) {
                                Logger.logInfo("推流 数量： ${mPreviewData.size}")

                                var adjustedOrientation = cameraInfo.visibleLightOrientation
                                var adjustedData = data
                                // for this camera type the NV21 data is rotated here, so compression needs no rotation
                                if (cameraInfo.cameraType == 2) {
                                    BitmapUtils.rotateNV21(
                                        adjustedData,
                                        cameraInfo.visibleLightWidth,
                                        cameraInfo.visibleLightHeight,
                                        adjustedOrientation,
                                        mAdjustedNV21
                                    )
                                    // The data is already rotated, so the compression step below
                                    // is told to apply no rotation.
                                    adjustedOrientation = 0
                                    adjustedData = mAdjustedNV21
                                }

                                // Conversion always uses the source resolution; only compressI420
                                // produces the width x height output that the encoder expects.
                                JNIYuvUtils.convertNV21ToI420(
                                    adjustedData,
                                    mI420,
                                    cameraInfo.visibleLightWidth,
                                    cameraInfo.visibleLightHeight
                                )
                                JNIYuvUtils.compressI420(
                                    mI420,
                                    cameraInfo.visibleLightWidth,
                                    cameraInfo.visibleLightHeight,
                                    mAdjustedI420,
                                    width,
                                    height,
                                    adjustedOrientation,
                                    true
                                )
                                // A null codec skips this frame.
                                val inputBuffers = mMediaCodec?.inputBuffers ?: continue
                                // A timeout of -1 blocks until an input buffer is free.
                                val inputBufferIndex = mMediaCodec?.dequeueInputBuffer(-1) ?: 0
                                if (inputBufferIndex >= 0) {
                                    val byteBuffer = inputBuffers[inputBufferIndex]
                                    byteBuffer.clear()
                                    byteBuffer.put(mAdjustedI420, 0, mAdjustedI420.size)
                                    mMediaCodec?.queueInputBuffer(
                                        inputBufferIndex,
                                        0,
                                        mAdjustedI420.size,
                                        pts,
                                        0
                                    )
                                }
                                // A failed dequeue leaves the index at -1, so this frame's output
                                // is skipped instead of ending the loop.
                                var outputBufferIndex = -1
                               val  bufferInfo = MediaCodec.BufferInfo()
                                try {
                                    // Waits up to 10000 microseconds and drains at most one output
                                    // buffer per input frame.
                                    outputBufferIndex = mMediaCodec!!.dequeueOutputBuffer(bufferInfo, 10_000)
                                } catch (e: Exception) {

                                }
                                // Position and limit restrict the buffer to the encoded bytes
                                // before the muxer reads it; the buffer is returned to the codec
                                // after writing.
                                if (outputBufferIndex >= 0 && bufferInfo.size > 0) {
                                    val outputBuffer =
                                        mediaCodec.outputBuffers[outputBufferIndex]
                                    outputBuffer.position(bufferInfo.offset)
                                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size)
                                    mFlvMuxer?.writeSampleData(100, outputBuffer, bufferInfo)
                                    mMediaCodec?.releaseOutputBuffer(outputBufferIndex, false)
                                }
                            }
                        }
                    }
                }
                // 终止
                Logger.logInfo("推流  协程退出")
            } catch (e: CancellationException) {
                // java.util.concurrent.CancellationException extends IllegalStateException, so it
                // must be caught first; otherwise a normal cancel would trigger a restart.
                Logger.logError("推流 取消异常 ------------ ")
            } catch (e: IllegalStateException) {
                // MediaCodec throws IllegalStateException when it is used in a bad state, for
                // example after being released; the loop ends here and a restart is attempted
                // within the backoff rules.
                CrashReport.postCatchedException(e)
                Logger.logError("推流异常: ${Log.getStackTraceString(e)}")
                //重启
                checkRestartInterval()
            }
        }
    }

    /**
     * start flv & rtmp muxer
     * @param muxerUrl rtmp stream push address
     */
    private fun startMuxer(muxerUrl: String?) {
        // Each start creates a new muxer bound to the shared handler, so its callbacks keep
        // updating the send timestamp.
        mFlvMuxer = SrsFlvMuxer(mRtmpHandler)
        mFlvMuxer?.start(muxerUrl)
        mFlvMuxer?.setVideoResolution(
            CameraConfig.instance.visibleLightWidth,
            CameraConfig.instance.visibleLightHeight
        )
    }

    fun addData(data: ByteArray) {
        // With no URL or after release, frames are discarded and any backlog is cleared.
        if (isReleased.get() || currentLiveUrl.isBlank()) { // 已经释放了就直接清空
            clearData();
            return
        }
        // Only the encoder session is stopped here; the URL and released flag are kept.
        if (!DeviceCommandHandler.getInstance().checkTcpIsOnLine()) {
            //先连接上 TCP
            Logger.logInfo("推流： tcp 离线")
            stopPublish()
            return
        }
        // Each incoming frame also checks the send timeout, so a stalled stream is noticed even
        // while the loop is waiting; frames arriving while the muxer holds more than 5 are dropped.
        if ((mFlvMuxer?.videoFrameCacheNumber?.get() ?: 0) <= 5) {
            mPreviewData.offer(data)
        }
        // Called for every frame, so a missing video callback is noticed within about 2 seconds of
        // frames arriving.
        checkSendTimeout()
    }

    fun clearData() {
        mPreviewData.clear();
    }

    //开始推流
    fun publish(liveUrl: String? = null) {
        if (!NetworkUtils.isConnected(App.instance())) {
            return
        }
        var publishUrl = liveUrl
        // A null or blank argument falls back to the stored setting; if that is blank too, nothing
        // starts.
        if (publishUrl == null || publishUrl.isBlank()) {
            publishUrl = SettingsHolder.liveUrl
        }
        Logger.logInfo("推流地址 : $publishUrl  currentLiveUrl: $currentLiveUrl")
        if (publishUrl.isBlank()) {
            return
        }
        isReleased.set(false)
        // A blank current URL means nothing is streaming, so a fresh start is made; otherwise the
        // running session is rebuilt with the new URL.
        if (currentLiveUrl.isBlank()) {
            currentLiveUrl = publishUrl
            startPublish()
        } else {
            currentLiveUrl = publishUrl
            requestRestart()
        }
    }

    fun release() {
        // The flag is set before stopping, so concurrent addData and restart checks stop acting at
        // once.
        isReleased.set(true)
        currentLiveUrl = ""
        stopPublish()
    }

    private suspend fun restartPublish() {
        try {
            // The 300 ms pause between teardown and restart is a suspension point; a cancel during
            // it skips startPublish and ends in the catch below.
            stopEncoder()
            delay(300)
            startPublish()
            Logger.logInfo("推流 重新建立 rtmp 连接")
        } catch (e: CancellationException) {
            Logger.logError("推流 restartPublish 取消异常 --------- ")
        }
    }

    /**
     * Null exceptions are ignored; the rest are logged and reported but cause no restart.
     */
    private fun handleException(e: Exception?) {
        if (e != null) {
            Logger.logError(Log.getStackTraceString(e));
            CrashReport.postCatchedException(e);
        }
    }

    private fun checkSendTimeout(): Boolean {
        // A value of 0 means no timestamp has been set yet, either at startup or right after a
        // timeout; the clock starts now.
        if (mLastSendVideoTime == 0L) {
            mLastSendVideoTime = System.currentTimeMillis();
        }
        // After 2000 ms without a video callback the timestamp is cleared, so the next check
        // starts a new window, and a backoff-limited restart is requested.
        if (mLastSendVideoTime > 0L && !TimeUtils.isIntervalTimePeriod(mLastSendVideoTime, 2000)) {
            mLastSendVideoTime = 0L;
            checkRestartInterval();
            return false;
        }
        return true;
    }

    companion object
}
