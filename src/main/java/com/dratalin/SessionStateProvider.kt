/*
 * Builds a fresh FacePassIdCardRecognizer on every invocation, with no caching.
 */
package com.dratalin

object SessionStateProvider : Function0<FacePassIdCardRecognizer> {
    override fun invoke(): FacePassIdCardRecognizer {
        return FacePassIdCardRecognizer()
    }
}
