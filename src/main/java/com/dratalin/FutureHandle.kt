package com.dratalin

import java.util.concurrent.Future

/**
 * [Disposable] that cancels a [future] when disposed.
 */
internal class FutureHandle(private val future: Future<*>) : Disposable {
    override fun dispose() {
        // Passing false lets a task already running finish without interruption.
        future.cancel(false)
    }

    override fun toString(): String = "DisposableFutureHandle[$future]"
}
