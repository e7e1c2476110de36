package com.dratalin

/**
 * Every callback does nothing by default, so a subclass overrides only the events it handles.
 */
open class FaceEnrollCallback {
    /**
     * 人脸识别出现人脸，开始注册
     */
    open fun startEnroll(){}

    /**
     * 人脸识别没识别到人脸
     */
    open fun noFace(){}

    /**
     * 人员已存在
     */
    open fun existFace(){}

    /**
     * 证书过期
     *
     * @param faceHelper 「FaceHelper」
     */
    open fun expired(faceHelper: FaceHelper){}

    /**
     * 检测活体中
     *
     * @param data  「Array<IntArray?>」 检测数据
     * @param number 「Int」 第几次尝试活体
     * @param sumNumber 「Int」活体尝试总次数
     */
    open fun inVerification(data:Array<IntArray?>?, number:Int, sumNumber:Int){}

    /**
     * 检测不通过
     *
     * @param failureResult 「FailureResult」 检测判断结果
     */
    open fun verificationFailure(failureResult: FailureResult){}

    /**
     * 检测成功
     *
     * @param faceHelper「FaceHelper」
     */
    open fun verificationSuccess(faceHelper: FaceHelper){}

    /**
     * 注册完成
     * @param faceHelper「FaceHelper」
     * @param personnelInfo 「PersonnelInfo」人员信息
     */
    open fun enrollComplete(faceHelper: FaceHelper,personnelInfo:PersonnelInfo){}
}
