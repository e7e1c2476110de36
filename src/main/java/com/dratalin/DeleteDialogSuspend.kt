/*
 * Coroutine body that calls the listener's delete function, compares its return with targetResult
 * to pick one of two messages, then optionally dismisses and clears the shared dialog.
 */
package com.dratalin

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs the delete, then reports the result and closes the dialog on the main thread.
class DeleteDialogSuspend(
    private val listener: ConfirmDeleteListener
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Stays -1 if deleteFunction throws, so the second message shows unless targetResult is
        // also -1.
        var result = -1
        suspend fun dismissTask() {
            when (result) {
                listener.targetResult -> listener.adapter.activity.toast(listener.adapter.activity.getString(R.string.j0))
                else -> listener.adapter.activity.toast(listener.adapter.activity.getString(R.string.dq))
            }
            if (listener.needDismissDialog) {
                listener.dialogRef.get()?.dismiss()
                listener.dialogRef.set(null)
            }
        }
        try {
            result = listener.deleteFunction.invoke()
        } catch (e: Exception) {
            "删除处理：${Log.getStackTraceString(e)}".logError()
        } finally {
            // Messages and dismissal run on Main even after an exception, while deleteFunction
            // runs on the caller's dispatcher.
            withContext(Dispatchers.Main) {
                dismissTask()
            }
        }
    }
}
