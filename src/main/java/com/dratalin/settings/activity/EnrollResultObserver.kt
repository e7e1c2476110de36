/*
 * Handles an enrollment response for ActivityEnrollFace, finishing the flow directly on success
 * and, on failure, removing the stored person before showing the error.
 */
package com.dratalin.settings.activity

import android.app.Dialog
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.dratalin.PersonnelDataHelper
import com.dratalin.repo.bean.WellResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EnrollResultObserver(private val activity: ActivityEnrollFace) : Observer<WellResponse<Any>> {
    override fun onChanged(response: WellResponse<Any>) {
        if (response.isSuccess()) {
            activity.mLoadingDialog?.dismiss()
            activity.onEnrollSuccess()
            activity.clearReferences()
            return
        }

        // 注册失败时删除该人员信息
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // A missing faceInfo or userId becomes an empty id, and the deletion runs on the IO
            // dispatcher.
            PersonnelDataHelper.manager.deletePersonnel(activity.faceInfo?.userId.orEmpty(), true)
            // The error message, dialog dismissal and reference clearing touch the UI, so they
            // switch back to the main thread.
            withContext(Dispatchers.Main) {
                activity.showEnrollError(response.msg.orEmpty())
                activity.mLoadingDialog?.dismiss()
                activity.clearReferences()
            }
        }
    }
}
