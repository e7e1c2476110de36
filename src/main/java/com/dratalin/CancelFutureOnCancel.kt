package com.dratalin

import java.util.concurrent.Future

/**
 * When invoked, cancels the future with [Future.cancel] with parameter `false`.
 */
private class CancelFutureOnCancel(
    private val future: Future<*>
) : CancelHandler() {
    override fun invoke(cause: Throwable?) {
        // false lets a running task finish uninterrupted, and cause is ignored.
        future.cancel(false)
    }

    override fun toString() = "CancelFutureOnCancel[$future]"
}
