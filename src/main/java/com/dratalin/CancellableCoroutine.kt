/*
 * Builds an unstarted coroutine from a suspending block, with this object as both its receiver
 * scope and its completion, and starts it cancellably in onStart.
 */
package com.dratalin

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

internal class CancellableCoroutine<T>(
    context: CoroutineContext3,
    block: suspend CoroutineScope.() -> T,
) : Pq<T>(context, false) {
    private val continuation: Continuation<Unit> = block.createCoroutineUnintercepted(receiver = this, completion = this)

    override fun onStart() {
        ov.startCoroutineCancellable(continuation, this)
    }
}
