/*
 * Runs face verification on visible-light camera frames through the FacePass handler. loop() feeds
 * each frame, checks the first detected face for distance, mask and liveness, and then either
 * reports the result itself or queues the face's feature bytes for the background RecognizeThread.
 * RecognizeThread searches a face group, looks up the matched token's user in the database, checks
 * validity dates and daily time windows, and reports through mVerificationResultCallback. setup()
 * must run before loop() so that the queue and the thread exist, and over() tears both down. While
 * the ID-card recognizer reports isRecognize(), the search uses "idCardGroup" and results go to
 * that recognizer instead of the callback.
 */
package com.dratalin

import android.util.Log
import com.dratalin.repo.db.AppDatabase
import mcv.facepass.types.FacePassFace
import mcv.facepass.types.FacePassImage
import java.util.concurrent.ArrayBlockingQueue

class FacePassDetector(fragment: BaseVerificationFragment) : BaseVerification(fragment), IdCardEnrollRecognizer {

    companion object

    private val mCameraSize by lazy { CameraConfig.instance }

    private val mFacePassEngien by lazy { FacePassManager.instance }

    private val mFacePassIDCardRecognizeImpl by lazy { FacePassIDCardRecognizeImpl() }

    private val mTimeCalculationUtils by lazy { TimeCalculationUtils() }

    private val spBtDetectionDistance by lazy {
        ConfigHolder.getSPBtDetectionDistance()
    }

    /**
     * Set by onWaitDetectFace together with faceDetectTime. loop() reports it as a success once
     * its 1500 ms wait has passed, or drops it after 4000 ms.
     */
    private var pendingFace: FaceHelper? = null
    private var lastTrackId: Long = -1
    /**
     * Counts no-face frames since the last noFace() report. Only checkNoFace resets it, so face
     * frames in between do not clear it.
     */
    private var noFaceCount: Int = 0
    private var lastUserId: String = ""
    private var faceDetectTime: Long = -1
    private var mVerificationPhoto: ByteArray? = null

    /**
     * Has a side effect: each call also stores trackId, so the next call compares against this
     * one. Call it once per reported result, because a second call with the same id always returns
     * true.
     */
    private fun isSameFace(trackId: Long): Boolean {
        val isSame = trackId == lastTrackId
        lastTrackId = trackId
        return isSame
    }

    private var mDetectResultQueue: ArrayBlockingQueue<ByteArray>? = null

    private var recognizeThread: RecognizeThread? = null

    override fun setup() {
        // Holds at most 5 feature arrays. loop() uses offer, which drops a new feature when the
        // queue is full, so the frame loop never blocks on recognition.
        mDetectResultQueue = ArrayBlockingQueue(5)
        recognizeThread = RecognizeThread()
        recognizeThread?.start()
        openIRCamera()
    }

    override fun over() {
        super.over()
        recognizeThread?.shutdown()
        recognizeThread = null
        mDetectResultQueue?.clear()
        releaseIDCard()
        closeIRCamera()
    }

    /**
     * true：符合规定的识别距离
     */
    private fun checkFaceDistance(face: FacePassFace): Boolean {
        val faceWidth = Math.abs(face.rect.right - face.rect.left)
        val faceHeight = Math.abs(face.rect.bottom - face.rect.top)
        Logger.logInfo("FacePass 距离  人脸尺寸: $faceWidth  $faceHeight")
        // A face narrower than minFace is rejected without a failure callback, so nothing is shown
        // for faces that are too far away.
        if (faceWidth < fragment.mIdentificationConfig.minFace) {
            Logger.logInfo("FacePass 距离 人脸太小了，超过设置中的识别距离了 faceWidth: $faceWidth  minFace ${fragment.mIdentificationConfig.minFace}")
            return false
        }
        if (!fragment.mBodyTemperatureInfo.isOpenBodyTemperatureDetect)
            return true
        //可以检测体温的人脸尺寸范围
        val isD60 = CameraConfig.instance.cameraType == 4
        // Each bound comes from the configured pair when it is set. Otherwise it falls back by
        // camera type, for example 430/230 for type 4 and 365/140 for other types. With type 4 and
        // no config, a width of 430 fails as too close (118), 230 fails as too far (119), and 300
        // passes.
        val upBound = spBtDetectionDistance.first ?: if (isD60) 430 else 365
        val lowBound = spBtDetectionDistance.second ?: if (isD60) 230 else 140
        if (faceWidth >= upBound) {
            Logger.logInfo("FacePass 距离 人脸距离太近 faceWidth: $faceWidth")
            recognizeThread?.verificationFailure(result = 118, trackId = face.trackId)
            return false
        } else if (faceWidth <= lowBound) {
            Logger.logInfo("FacePass 距离 请人脸靠近测量体温 faceWidth: $faceWidth")
            recognizeThread?.verificationFailure(result = 119, trackId = face.trackId)
            return false
        }
        return true
    }

    /**
     * true 通过假体检测
     */
    private fun checkLiveness(imgData: ByteArray, photo: ByteArray): Boolean {
        // Only the first liveness entry is used. A null handler or an empty list returns false
        // without any callback.
        val livenessList = mFacePassEngien.mFacePassHandler?.livenessClassify(imgData)
        livenessList?.getOrNull(0)?.run {
            // 活体检测状态，0表示非假体
            mFacePassEngien.mFacePassHandler?.resetMessage(trackId)
            if (this.FacePassLivenessResultType == 0) {
                return true
            }
            recognizeThread?.verificationFailure(livenessScore, 106, this.trackId, photo)
            return false
        }
        return false
    }

    private fun sendSuccess(trackId: Long, photo: ByteArray?) {
        pendingFace?.let {
            it.sameFace = isSameFace(trackId)
            // -2f marks a success that did not come from a search, the same marker that
            // RecognizeThread.verificationSuccess checks for.
            it.confidenceValue = -2f
            it.verificationPhoto = photo
            mVerificationResultCallback.verificationSuccess(it)
            pendingFace = null
            faceDetectTime = -1;
            resetTimes()
        }
    }

    override fun onWaitDetectFace(face: FaceHelper) {
        pendingFace = face
        faceDetectTime = System.currentTimeMillis()
    }

    override fun loop() {
        try {
            if (fragment.mOnlineAuthorization.isCapture) {
                fragment.mOnlineAuthorization.irData =
                    cameraDataManager.getIRIdentificationData(5)
            }
            val imgData = cameraDataManager.getVLIdentificationData() ?: return
            val image = FacePassImage(
                imgData,
                mCameraSize.visibleLightWidth,
                mCameraSize.visibleLightHeight,
                mFacePassEngien.rotation,
                0
            )
            val result = FacePassManager.instance.mFacePassHandler?.feedFrame(image)
            val faceNumber = result?.faceList?.size
            Logger.logInfo("FacePass face size $faceNumber")
            // Only the first face in the frame is evaluated. If the handler is null or returns no
            // face, control falls through to checkNoFace.
            result?.faceList?.getOrNull(0)?.run {
                if (!checkFaceDistance(this)) {
                    Logger.logInfo("FacePass 距离 不通过");
                    return
                }
                mVerificationResultCallback.existFace()
                if (fragment.mIdentificationConfig.isOpenMaskDetection) {
                    Logger.logInfo("口罩检测: ${this.mouthOccAttr.is_valid}  ${this.mouthOccAttr.mouth_occ_status}")
                    if (!this.mouthOccAttr.is_valid) {
                        return
                    }
                    // With mask detection on, only mouth_occ_status 2 continues. A frame with an
                    // invalid attribute is skipped silently, and any other status reports 117.
                    if (this.mouthOccAttr.mouth_occ_status != 2) {
                        recognizeThread?.verificationFailure(-0.1f, 117, this.trackId, mVerificationPhoto?.copyOf())
                        return
                    }
                }
                val imgFeature = result.message
                Logger.logInfo("FacePass message  ${imgFeature?.size}")
                // A pending face that has been waiting longer than 4000 ms is dropped, so the
                // search path below runs again.
                if (faceDetectTime > -1 && !TimeUtils.isIntervalTimePeriod(faceDetectTime, 4000)) {
                    faceDetectTime = -1
                    pendingFace = null
                }
                val config = mFacePassEngien.mFacePassHandler?.config ?: return
                // When a search threshold is set and no face is pending, the frame is kept as the
                // photo and its feature is queued. Liveness is then left to the search result,
                // which reports 106 when the score is below the threshold.
                if (config.searchThreshold != 0.0f && faceDetectTime <= -1) {
                    if (imgFeature != null && imgFeature.isNotEmpty()) {
                        mVerificationPhoto = imgData
                        mDetectResultQueue?.offer(imgFeature)
                    }
                    return
                }
                // Reached when the search threshold is 0 or a face is pending. With liveness
                // enabled, an empty feature or a failed liveness check ends the frame here.
                if (config.livenessEnabled && (imgFeature == null || imgFeature.isEmpty() || !checkLiveness(imgFeature, imgData))) {
                    return
                }
                Logger.logInfo("FacePass 距离检测通过");
                // A pending face is reported only after 1500 ms have passed since
                // onWaitDetectFace, so earlier frames return without reporting.
                if (faceDetectTime > -1) {
                    if (TimeUtils.isIntervalTimePeriod(faceDetectTime, 1500)) {
                        return
                    }
                    sendSuccess(trackId, imgData)
                    return
                }
                // No search is configured, so a generic success is reported with a null token and
                // the -2f marker.
                recognizeThread?.verificationSuccess(null, -2f, trackId, imgData)
                return
            }
            checkNoFace()
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        } catch (e: Exception) {
            Logger.logError("FacePass : " + Log.getStackTraceString(e))
        }
    }

    inner class RecognizeThread : BaseComponent() {

        override fun loop() {
            try {
                // Blocks until loop() queues a feature. Shutting down the thread interrupts this
                // wait, and the interrupt flag is restored in the catch below.
                val imgFeature = mDetectResultQueue?.take()
                val start = System.currentTimeMillis()
                val groupId =
                    if (mFacePassIDCardRecognizeImpl.isRecognize()) "idCardGroup" else "facepass"
                val faceIdentity = mFacePassEngien.mFacePassHandler?.recognize(groupId, imgFeature)
                Logger.logInfo("FacePass recognize 耗时： ${System.currentTimeMillis() - start} 识别人脸数量：${faceIdentity?.size}")
                faceIdentity?.getOrNull(0)?.let {
                    Logger.logInfo("FacePass 识别人脸结果：${it.detail.searchScore}  ${it.detail.livenessScore}  ${it.facePassRecognitionResultType} ${mFacePassIDCardRecognizeImpl.isRecognize()}");
                    // Result type 0 is treated as a match. Type 4 is reported as a liveness
                    // failure (106) when a liveness score exists and is below its threshold,
                    // otherwise as a search failure (103). Other types report nothing.
                    when (it.facePassRecognitionResultType) {
                        0 -> {
                            verificationSuccess(it.faceToken, it.detail.searchScore, it.trackId, mVerificationPhoto?.copyOf())
                        }
                        4 -> {
                            if (it.detail.livenessScore != -1f && it.detail.livenessScore < it.detail.livenessThreshold) {
                                verificationFailure(it.detail.livenessScore, 106, it.trackId, mVerificationPhoto?.copyOf())
                            } else {
                                verificationFailure(it.detail.searchScore, 103, it.trackId, mVerificationPhoto?.copyOf())
                            }
                        }
                    }
                    FacePassManager.instance.mFacePassHandler?.resetMessage(it.trackId)
                } ?: verificationFailure(result = 103, bs = mVerificationPhoto?.copyOf())
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            } catch (e: Exception) {
                Logger.logError("FacePass 异常: " + Log.getStackTraceString(e));
            }
        }

        internal fun verificationFailure(confidence: Float = 0f, result: Int, trackId: Long = -1, bs: ByteArray? = null) {
            // During ID-card recognition, failures go only to the ID-card recognizer. They skip
            // the callback and do not update lastTrackId.
            if (mFacePassIDCardRecognizeImpl.isRecognize()) {
                mFacePassIDCardRecognizeImpl.verificationFailure(confidence, result, bs)
                return
            }
            val data = FailureResult(result)
            data.confidenceValue = confidence
            data.sameFace = isSameFace(trackId)
            data.verificationPhoto = bs
            mVerificationResultCallback.verificationFailure(data)
            Logger.logInfo("FacePass 人脸  识别失败：$confidence")
        }

        internal fun verificationSuccess(
            faceToken: ByteArray?,
            confidence: Float = 0f,
            trackId: Long = -1,
            bs: ByteArray? = mVerificationPhoto?.copyOf()
        ) {
            val sameFace = isSameFace(trackId)
            // A null token with confidence -2f yields a fixed user with id "F1000001", without a
            // database lookup.
            if (faceToken == null && confidence == -2f) {
                val data = FaceHelper(1)
                data.name = App.instance().getString(R.string.k7)
                data.userId = "F1000001"
                data.confidenceValue = confidence
                data.sameFace = sameFace
                data.verificationPhoto = bs
                mVerificationResultCallback.verificationSuccess(data)
                return
            }
            faceToken ?: return
            if (mFacePassIDCardRecognizeImpl.isRecognize()) {
                mFacePassIDCardRecognizeImpl.verificationSuccess(faceToken, confidence, bs)
                return
            }
            val faceTokenBean = AppDatabase.getInstance(App.instance()).getFaceTokenDao().getFaceTokenByToken(faceToken.let { String(it) })
            // A token missing from the database, or a confidence below that user's confidenceLevel
            // (0 when unset), becomes a 103 failure.
            if (faceTokenBean == null || confidence < (faceTokenBean.confidenceLevel ?: 0f)) {
                verificationFailure(confidence, 103, trackId, bs)
                return
            }
            val data = FaceHelper(1)
            data.name = faceTokenBean.userName
            data.userId = faceTokenBean.userId
            data.cardNumber = faceTokenBean.cardNumber
            data.validityPeriod = faceTokenBean.validityPeriod
            data.confidenceValue = confidence
            data.sameFace = sameFace
            data.verificationPhoto = bs
            // A non-empty effectTime for which isValid returns true is reported as expired with
            // 115. A validityPeriod for which isValid returns false is reported with 116.
            if (!faceTokenBean.effectTime.isNullOrEmpty() && isValid(faceTokenBean.effectTime ?: "")) {
                data.result = 115
                mVerificationResultCallback.expired(data);
                return
            }
            if (!isValid(data.validityPeriod ?: "")) {
                data.result = 116
                mVerificationResultCallback.expired(data);
                return
            }
            // Entries are read in pairs as start and end "H:M". For example,
            // "08:00,12:00,14:00,18:00" gives the windows 8:00–12:00 and 14:00–18:00. Missing or
            // unparsable parts count as 0, so an odd count ends the last window at 0:00. Matching
            // none of the windows reports 115.
            faceTokenBean.validCycle?.split(",")?.let { validityPeriodList ->
                var isVc = false
                // 每两项为一个时间段：开始 时:分，结束 时:分
                var i = 0
                while (i <= validityPeriodList.size - 1) {
                    val startDate = validityPeriodList.getOrNull(i)?.split(":")
                    i++
                    val endDate = validityPeriodList.getOrNull(i)?.split(":")
                    i++
                    if (mTimeCalculationUtils.isTimePeriod(startDate?.getOrNull(0)?.toIntOrNull() ?: 0, startDate?.getOrNull(1)?.toIntOrNull() ?: 0, endDate?.getOrNull(0)?.toIntOrNull() ?: 0, endDate?.getOrNull(1)?.toIntOrNull() ?: 0, System.currentTimeMillis())) {
                        isVc = true
                        break
                    }
                }
                if (!isVc) {
                    data.result = 115
                    mVerificationResultCallback.expired(data);
                    return
                }
            }
            // A new track still counts as the same face when it matches the previous successful
            // user.
            if (!sameFace) {
                data.sameFace = lastUserId == faceTokenBean.userId
            } else {
                data.sameFace = sameFace
            }
            lastUserId = faceTokenBean.userId
            mVerificationResultCallback.verificationSuccess(data)
        }
    }

    private fun checkNoFace() {
        Logger.logInfo("FacePass  无人脸 ------------ $noFaceCount")
        // During ID-card recognition, each empty frame reports 103 right away and does not use the
        // counter.
        if (mFacePassIDCardRecognizeImpl.isRecognize()) {
            recognizeThread?.verificationFailure(-0.1f, 103, bs = mVerificationPhoto?.copyOf())
        } else {
            noFaceCount++
            if (noFaceCount <= 15) {
                return
            }
            noFaceCount = 0
            mVerificationResultCallback.noFace()
        }
    }

    override fun setIDCardCallback(callback: IdCardEnrollRecognizer.IdCardCallback) {
        mFacePassIDCardRecognizeImpl.setIDCardCallback(callback)
    }

    override fun enrollIDCardData(idCard: IdCardInfo, confidence: Float, quality: Int, faceCount: Int, mode: Int) {
        mFacePassIDCardRecognizeImpl.enrollIDCardData(idCard, confidence, quality, faceCount, mode)
    }

    override fun recognizeIDCard(bitmap: IdCardInfo, mode: Int) {
        mFacePassIDCardRecognizeImpl.recognizeIDCard(bitmap, mode)
    }

    override fun recognizeIDCardComplete() {
        mFacePassIDCardRecognizeImpl.recognizeIDCardComplete()
        // Also calls resetTimes() after the recognizer finishes, the same call made after a
        // pending-face success.
        resetTimes()
    }

    override fun releaseIDCard() {
        mFacePassIDCardRecognizeImpl.releaseIDCard()
    }

}
