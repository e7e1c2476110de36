/*
 * Runs posted Runnables one at a time on a single background HandlerThread, shared through a
 * lazily created singleton. If that thread dies from an uncaught exception, the handler logs the
 * stack trace and startThread replaces both handlerThread and handler, so later posts go to the
 * new looper.
 */
package com.dratalin

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import java.util.concurrent.Executor

class AppHandlerHolder : Executor {
    // 线程因未捕获异常退出后重新创建工作线程
    val uncaughtHandler =
        Thread.UncaughtExceptionHandler { t, e ->
            logError("异常: ${Log.getStackTraceString(e)}")
            startThread()
        }

    /**
     * Must follow uncaughtHandler's initializer, which startThread reads; the lateinit fields
     * below have no initializers, so they keep what startThread assigns.
     */
    init {
        startThread()
    }

    private lateinit var handlerThread: HandlerThread

    lateinit var handler: Handler

    fun startThread() {
        handlerThread = HandlerThread("RL-HandlerThread")
        handlerThread.setUncaughtExceptionHandler(uncaughtHandler)
        handlerThread.start()
        handler = Handler(handlerThread.looper)
    }

    override fun execute(command: Runnable?) {
        if (command == null) return
        handler.post(command)
    }

    open class DataRunnable(var data: Any?) : Runnable {
        override fun run() = Unit
    }

    companion object Singleton {
        val instance: AppHandlerHolder
            @JvmName("instance") get() = getInstance()

        @Volatile
        private var INSTANCE: AppHandlerHolder? = null
        fun getInstance(): AppHandlerHolder {
            // Double-checked locking: the volatile read skips the lock once set, and the second
            // check inside synchronized stops two threads from each creating an instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: AppHandlerHolder().also {
                    INSTANCE = it
                }
            }
        }
    }

    /**
     * Delay l is in milliseconds, as Handler.postDelayed expects; a null runnable is ignored.
     */
    fun postDelayed(l: Long, runnable: Runnable?) {
        if (runnable == null) return
        handler.postDelayed(runnable, l)
    }

    fun removeCallback(runnable: Runnable?) {
        if (runnable == null) return
        handler.removeCallbacks(runnable)
    }

}
