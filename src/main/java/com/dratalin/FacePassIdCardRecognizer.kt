/*
 * Enrolls the face from an ID card photo into a dedicated FacePass local group, then checks later
 * recognition results against the enrolled face token and reports each outcome to the registered
 * callback. enrollIDCardData runs the enrollment on an IO coroutine and stores the token only when
 * both adding and binding the face succeed. verificationSuccess and verificationFailure are called
 * with results and act only while a session is active. The token, the current card, the
 * recognizing flag and the enrollment job are shared across these paths, and releaseResources
 * resets all of them and restores the recognition configuration.
 */
package com.dratalin

import android.graphics.BitmapFactory
import android.util.Log
import java.util.Arrays
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class FacePassIdCardRecognizer : IdCardRecognizer {

    companion object {
        /**
         * Passed with lastRecognizeTime to TimeUtils.isIntervalTimePeriod; when that returns true,
         * a failure is dropped instead of reported.
         */
        private var recognizeIntervalMillis = 5000
    }

    private var mIIDCardCallback: IdCardEnrollRecognizer.IdCardCallback? = null
    /**
     * Set only after addFace and bindGroup both succeed; deleteFaceToken also removes it from the
     * handler.
     */
    private var mIdCardFaceToken: ByteArray? = null
    private var lastRecognizeTime = 0L
    private var idCard: IdCardInfo? = null
    private val isRecognizing = AtomicBoolean(false)
    private var enrollJob: Job? = null

    /**
     * Only stores the card for later callbacks; no enrollment or recognition starts here.
     */
    override fun recognizeIDCard(idCardInfo: IdCardInfo, context: Int) {
        idCard = idCardInfo
        Logger.logInfo("FacePass 人证  recognize $isRecognizing")
    }

    override fun recognizeIDCardComplete() {
    }

    override fun enrollIDCardData(info: IdCardInfo, similarity: Float, widthPixels: Int, heightPixels: Int, orientation: Int) {
        // Starts the window in which verificationFailure stays silent, so early failures during
        // enrollment are not reported.
        lastRecognizeTime = System.currentTimeMillis()
        isRecognizing.set(true)
        // Cancelling any earlier job keeps a superseded enrollment from storing its token or
        // calling back.
        enrollJob?.cancel() // 取消之前的任务
        enrollJob = GlobalScope.launch(Dispatchers.IO) {
            try {
                // Deletes the previously enrolled face from the handler before a new one is added.
                clearIdCard()
                FacePassManager.instance.setIDCardRecognizeConfig()
                val img = BitmapFactory.decodeFile(info.avatarPath)


                val bytes = FacePassManager.instance.mFacePassHandler?.getLocalGroupInfo("idCardGroup")
                // A non-empty group is deleted and recreated, so the group holds only the face
                // bound below.
                if (!bytes.isNullOrEmpty()) {
                    Logger.logInfo("FacePass 人证 底库还有人脸")
                    FacePassManager.instance.mFacePassHandler?.deleteLocalGroup("idCardGroup")
                    FacePassManager.instance.mFacePassHandler?.createLocalGroup("idCardGroup")
                }

                val time = System.currentTimeMillis()
                val addFaceRes = FacePassManager.instance.mFacePassHandler?.addFace(img)
                Logger.logInfo("FacePass 人证  addFace 耗时：${System.currentTimeMillis() - time}")
                // Throws CancellationException if the job was cancelled during the blocking call;
                // that is caught below and logged without a failure callback.
                ensureActive()
                // A null result (no handler) and any nonzero result code are both treated as
                // failure.
                if (addFaceRes == null || addFaceRes.result != 0) {
                    Logger.logInfo("FacePass 人证 人脸特征值获取失败")
                    notifyEnrollFailure()
                    return@launch
                }

                val bindTime = System.currentTimeMillis()
                val bindSucceed = FacePassManager.instance.mFacePassHandler?.bindGroup("idCardGroup", addFaceRes.faceToken)
                Logger.logInfo("FacePass 人证  addFace 耗时：${System.currentTimeMillis() - bindTime}")
                ensureActive()
                if (bindSucceed != true) {
                    Logger.logInfo("FacePass 人证 人脸添加到库失败")
                    notifyEnrollFailure()
                    return@launch
                }

                Logger.logInfo("FacePass 人证 人证录入成功 耗时：" + (System.currentTimeMillis() - time))
                mIdCardFaceToken = addFaceRes.faceToken
                mIIDCardCallback?.enrollSuccess(info)
            } catch (e: CancellationException) {
                Logger.logError("FacePass 人证 取消异常：" + Log.getStackTraceString(e))
            } catch (e: Exception) {
                Logger.logError("FacePass 人证 异常：" + Log.getStackTraceString(e))
                notifyEnrollFailure(e)
            }
        }
    }

    /**
     * Every failure also ends the session: the token is deleted, the job cancelled, the flag
     * cleared and the config restored.
     */
    private fun notifyEnrollFailure(exception: Exception? = null) {
        mIIDCardCallback?.enrollFailure(exception)
        releaseResources()
    }

    fun verificationFailure(time: Float = 0f, type: Int, src: ByteArray? = null) {
        Logger.logInfo("FacePass 人证 识别失败：${type}  $time")
        // After a release the flag is false, so late failures are ignored.
        if (isRecognizing.get()) {
            if (TimeUtils.isIntervalTimePeriod(lastRecognizeTime, recognizeIntervalMillis)) return
            // Type 106 is reported as 106 with its own message; every other type is reported as
            // 107.
            if (type == 106) mIIDCardCallback?.recognizeFailure(src, idCard, time, 106, App.AppContext.instance().getString(R.string.fk))
            else mIIDCardCallback?.recognizeFailure(src, idCard, time, 107, App.AppContext.instance().getString(R.string.ef))
            releaseResources()
        }
    }

    fun verificationSuccess(token: ByteArray, time: Float = 0f, src: ByteArray? = null) {
        // Tokens are compared by content; a mismatch or a missing enrolled token is ignored, not
        // reported.
        mIdCardFaceToken?.let {
            if (Arrays.equals(it, token)) {
                mIIDCardCallback?.recognizeSuccess(src, idCard, time)
                releaseResources()
                Logger.logInfo("FacePass 人证 verificationSuccess $mIIDCardCallback")
            }
        }
    }

    fun clearIdCard() {
        idCard = null
        deleteFaceToken()
    }

    fun isRecognize(): Boolean {
        return isRecognizing.get()
    }

    private fun deleteFaceToken() {
        mIdCardFaceToken?.run {
            FacePassManager.instance.mFacePassHandler?.deleteFace(this)
            mIdCardFaceToken = null
        }
    }

    override fun releaseIDCard() {
        releaseResources()
    }

    /**
     * Every caller here uses the default, so the recognition config is always restored.
     */
    private fun releaseResources(isRestoreConfiguration: Boolean = true) {
        Logger.logInfo("FacePass 人证   release")
        clearIdCard()
        enrollJob?.cancel()
        enrollJob = null
        isRecognizing.set(false)
        if (isRestoreConfiguration) FacePassManager.instance.resetIDCardRecognizeConfig()
    }

    override fun setIDCardCallback(callback: IdCardEnrollRecognizer.IdCardCallback) {
        this.mIIDCardCallback = callback
    }

}
