/*
 * Receives each face-check outcome: a match, a failure, an expired person, a face present or
 * absent, and enrolment start and completion.
 */
package com.dratalin

/**
 * 人脸比对结果回调，由 BaseVerification 转给识别界面
 */
interface VerificationResultCallback {

    fun verificationSuccess(face: FaceHelper)

    fun verificationFailure(failure: FailureResult)

    /**
     * 人员不在有效期或通行时段内
     */
    fun expired(face: FaceHelper)

    fun existFace()

    fun noFace()

    fun startEnroll()

    fun enrollComplete(face: FaceHelper, personnel: PersonnelInfo)
}
