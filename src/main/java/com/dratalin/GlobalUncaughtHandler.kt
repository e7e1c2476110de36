package com.dratalin

import android.util.Log
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GlobalUncaughtHandler : Thread.UncaughtExceptionHandler {

    // Handler that was installed before this one, resolved on first use
    val mDefaultHandler: Thread.UncaughtExceptionHandler? by lazy { Thread.getDefaultUncaughtExceptionHandler() }

    /**
     * Returns false only for null; any other throwable is treated as handled after queuing a
     * toast.
     */
    fun handleException(e: Throwable?): Boolean {
        if (e == null) {
            return false
        }
        // The toast is posted to the main dispatcher because the crashing thread may be any
        // thread.
        AppScope.launch(Dispatchers.Main) {
            Toasts.toast(App.instance(), R.string.gu)
        }
        return true
    }

    override fun uncaughtException(thread: Thread, e: Throwable) {
        LogUtils.info(AppLogger.getInstance(), Log.getStackTraceString(e))
        if (!handleException(e) && mDefaultHandler != null) {
            mDefaultHandler!!.uncaughtException(thread, e)
        }
        // Reported after logging and handling, so the crash is sent whichever branch ran above.
        CrashReport.postCatchedException(e, thread)
    }
}
