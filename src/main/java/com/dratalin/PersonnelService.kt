/*
 * Declares the calls that load the face algorithm and add or delete personnel, visitors and black-
 * or whitelist entries, each returning an Int. The companion reaches the implementing manager
 * object.
 */
package com.dratalin

import android.content.Context
import com.dratalin.repo.bean.PersonnelInfoBean

/**
 * 人员管理服务：人脸库与人员数据的增删，实现为 FacePassPersonnelManager
 */
interface PersonnelService {

    companion object {
        val manager = FacePassPersonnelManager

        /**
         * Calls manager.getInstance() on every read and does not store the result.
         */
        val instance: FacePassPersonnelManager
            get() = manager.getInstance()
    }

    fun init(context: Context, intent: Any?, initCallback: InitCallback?)

    fun release()

    fun addPersonnel(bean: PersonnelInfoBean, overwrite: Boolean): Int

    fun addVisitor(visitor: VisitorInfo?): Int

    fun deleteAllBlacklist(): Int

    fun deleteAllWhitelist(): Int

    fun deleteAllPersonnel(): Int

    fun deletePersonnel(userId: String, isDelPic: Boolean = false): Int

    /**
     * 人脸算法初始化结果
     */
    interface InitListener {
        fun onInitSuccess()

        fun onInitFailure()
    }

    interface InitCallback : InitListener

    /**
     * 设备激活结果
     */
    interface ActivationCallback {
        fun onInitSuccess()

        fun onInitFailure(e: Throwable?)
    }
}
