package com.dratalin

import android.os.Looper
import android.util.Log
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GlobalUncaughtHandler : Thread.UncaughtExceptionHandler {

    // Handler that was installed before this one, resolved at construction
    val mDefaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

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
        // Reported before handing off, since the default handler may end the process.
        CrashReport.postCatchedException(e, thread)
        if ((!handleException(e) || thread === Looper.getMainLooper().thread) && mDefaultHandler != null) {
            mDefaultHandler!!.uncaughtException(thread, e)
        }
    }
}
