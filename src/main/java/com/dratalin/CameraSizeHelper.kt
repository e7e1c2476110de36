/*
 * Hands frames from the camera preview callbacks to the recognition thread, through one
 * process-wide instance from getInstance. Producers store the newest frame under mLock and call
 * notifyAll, and consumers wait on that same lock. A visible-light frame is handed out only once.
 * The last IR frame stays in place, and a counter lets callers wait for frames newer than the one
 * they saw.
 */
package com.dratalin

/**
 * 缓存相机最新的可见光 / 红外预览帧，供识别线程取用。
 */
class CameraSizeHelper {

    private val mLock = Object()

    private var mVLData: ByteArray? = null

    private var mIRData: ByteArray? = null

    /**
     * 收到的红外帧数
     */
    private var mIRCount = 0L

    fun onVLPreviewData(data: ByteArray) {
        synchronized(mLock) {
            mVLData = data
            mLock.notifyAll()
        }
    }

    fun onIRPreviewData(data: ByteArray) {
        synchronized(mLock) {
            mIRData = data
            mIRCount++
            mLock.notifyAll()
        }
    }

    /**
     * 取走最新的可见光帧，每帧只给一次；没有新帧时最多等 [FRAME_WAIT] 毫秒，仍没有则返回 null
     */
    fun getVLIdentificationData(): ByteArray? {
        synchronized(mLock) {
            if (mVLData == null) {
                // This is a single timed wait on a lock that IR frames also notify. An IR frame
                // can therefore end it, and null may come back before FRAME_WAIT has passed.
                mLock.wait(FRAME_WAIT)
            }
            return mVLData.also { mVLData = null }
        }
    }

    /**
     * 再等 newFrameCount 帧红外数据后返回最新的一帧，这样拿到的不是旧画面；等不到时返回手上最新的（可能为 null）。
     * 非 USB 摄像头时红外帧由红外摄像头读取（RGB，每像素 3 字节），读不到时返回 null
     */
    fun getIRIdentificationData(newFrameCount: Int): ByteArray? {
        if (!isUsbCamera()) {
            val buffer = ByteArray(getIRDataLength())
            return if (getIRData(buffer, newFrameCount)) buffer else null
        }
        synchronized(mLock) {
            val target = mIRCount + newFrameCount
            // For example, newFrameCount 2 waits for two more frames or 400 ms, whichever comes
            // first. A value of 0 skips the loop and returns the current frame at once.
            val end = System.currentTimeMillis() + FRAME_WAIT * maxOf(1, newFrameCount)
            while (mIRCount < target) {
                val left = end - System.currentTimeMillis()
                if (left <= 0) break
                mLock.wait(left)
            }
            return mIRData
        }
    }

    fun clear() {
        synchronized(mLock) {
            mVLData = null
            mIRData = null
        }
    }

    companion object {
        private const val FRAME_WAIT = 200L

        private val sInstance by lazy { CameraSizeHelper() }

        fun getInstance(): CameraSizeHelper = sInstance
    }
}

/**
 * CameraPreviewBase 以这个名字使用同一个帧缓存
 */
typealias CameraDataManager = CameraSizeHelper
