/*
 * Runs a subclass's loop() on its own thread between start() and shutdown(), framed by setup() and
 * over() on that same thread. Both control methods synchronize on the instance, and the thread
 * checks the running flag, its own identity and its interrupt state before every pass.
 */
package com.dratalin

/**
 * 后台循环组件：start() 开一个线程，先 setup()，再反复 loop() 直到 shutdown() 或线程被中断，最后 over()。
 */
abstract class BaseComponent {

    @Volatile
    private var mRunning = false

    @Volatile
    private var mThread: Thread? = null

    open fun setup() {}

    abstract fun loop()

    open fun over() {}

    @Synchronized
    fun start() {
        // A second start() while a thread exists is ignored. After shutdown() a new thread can be
        // started.
        if (mThread != null) return
        mRunning = true
        mThread = Thread({
            setup()
            // The identity check makes an old thread stop after shutdown(), even if start() has
            // already launched a replacement and set mRunning back to true.
            while (mRunning && mThread === Thread.currentThread() && !Thread.currentThread().isInterrupted) {
                loop()
            }
            over()
        }, javaClass.simpleName)
        mThread?.start()
    }

    /**
     * Interrupting the thread also wakes a loop() that is blocked waiting for data.
     */
    @Synchronized
    fun shutdown() {
        mRunning = false
        mThread?.interrupt()
        mThread = null
    }
}
