/*
 * Runs the start of a face enrollment as a suspend step: a storage check, an optional user id
 * check, the start sound, a pause, and then the enroll loop. Each failed check shows an error
 * dialog and clears mIsEnroll on the main thread, then returns early, so no later step runs.
 */
package com.dratalin.settings.activity

import android.view.View
import com.dratalin.R
import com.dratalin.RecordCleaner
import kotlinx.android.synthetic.main.activity_enroll_face.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class StartEnrollAction(
    private val activity: ActivityEnrollFace,
    private val userId: String,
    private val userName: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // 清理过期记录图片，失败时提示并结束录入
        val isEnoughStorage = RecordCleaner.noSpaceDeleteExpiredRecordImage(1024000)
        if (!isEnoughStorage) {
            withContext(Dispatchers.Main) {
                activity.showErrorHintDialog(activity.getString(R.string.nb))
                activity.mIsEnroll = false
            }
            return
        }
        if (activity.isCustomNumber()) {
            val valid = activity.mViewModel.checkUserId(userId)
            if (!valid) {
                withContext(Dispatchers.Main) {
                    activity.showErrorHintDialog(activity.getString(R.string.sk))
                    activity.mIsEnroll = false
                }

                return
            }
        }
        activity.playSound(activity.mStartEnrollHintId)
        delay(4000L)
        // With a null personnelInfo, nothing starts and the top hint stays as it was.
        activity.mViewModel.personnelInfo?.let {
            it.userId = userId
            it.userName = userName
            // If mEnrollLoop is null, the enroll call is skipped, yet the top hint below is still
            // shown.
            activity.mEnrollLoop?.startEnroll(it)
            withContext(Dispatchers.Main) {
                activity.tvTopHint.visibility = View.VISIBLE
            }
        }
    }
}
