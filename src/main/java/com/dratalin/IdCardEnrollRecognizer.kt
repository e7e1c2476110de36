/*
 * Contract for an ID-card recognizer: the caller registers an IdCardCallback, starts recognition
 * or enrollment, and receives results as success or failure callbacks; separate calls signal
 * completion and release.
 */
package com.dratalin

interface IdCardEnrollRecognizer {
    fun setIDCardCallback(idCardCallback: IdCardCallback)

    fun recognizeIDCard(intent: IdCardData, mask: Int)

    fun enrollIDCardData(base64: IdCardData, mask: Float, threshold: Int, timeout: Int, outTimeout: Int)

    fun recognizeIDCardComplete()

    fun releaseIDCard()

    interface IdCardCallback {
        fun recognizeSuccess(bytes: ByteArray?, pageNo: IdCardData?, arrayList: Float)

        fun recognizeFailure(
            bytes: ByteArray?,
            pageNo: IdCardData?,
            arrayList: Float,
            errorCode: Int,
            msg: String
        )

        fun enrollFailure(pageNo: Throwable?)

        fun enrollSuccess(pageNo: IdCardData)
    }
}
