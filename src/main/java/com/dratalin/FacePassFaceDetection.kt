/*
 * Keeps only the newest visible-light frame given to onVLPreviewFrame, and detection consumes it.
 * The first detected face's width is checked against a size window, which yields no face, a
 * failure code or success.
 */
package com.dratalin

/**
 * 体温校准用的人脸检测：取最近一帧可见光画面交给 FacePassManager，回调有无人脸以及距离是否适合测温
 */
class FacePassFaceDetection(private val callback: Callback) {

    interface Callback {
        fun failure(errorCode: Int, msg: String)

        fun noFace()

        fun success()
    }

    @Volatile
    private var mFrame: ByteArray? = null

    fun onVLPreviewFrame(data: ByteArray) {
        mFrame = data
    }

    /**
     * 检测最近一帧；没有新画面时不回调
     */
    fun detection() {
        val frame = mFrame ?: return
        mFrame = null
        val face = FacePassManager.instance.feedFrame(frame)?.faceList?.getOrNull(0)
        if (face == null) {
            callback.noFace()
            return
        }
        // 可以检测体温的人脸尺寸范围，与 FacePassDetector 未配置时的范围相同
        val faceWidth = Math.abs(face.rect.right - face.rect.left)
        val isD60 = CameraConfig.instance.cameraType == 4
        // Example: a face 300 wide passes on camera type 4, where the window is 230 to 430, but
        // fails with 118 elsewhere, where the upper limit is 365.
        if (faceWidth >= if (isD60) 430 else 365) {
            callback.failure(118, App.instance().getString(R.string.nw))
        } else if (faceWidth <= if (isD60) 230 else 140) {
            callback.failure(119, App.instance().getString(R.string.nq))
        } else {
            callback.success()
        }
    }
}
