package com.dratalin

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

/**
 * Settles the race between getResult and completion through _decision, which leaves DECISION_NONE
 * at most once by CAS.
 */
class CancellableContinuationImpl<T>(
    context: CoroutineContext,
    continuation: Continuation<in T>
) : ContinuationBase<T>(context, continuation) {
    @Volatile
    @JvmField
    var _decision: Int = 0 // DECISION_NONE by default

    override fun handleCompletion(state: Any?) {
        resumeImpl(state)
    }

    override fun resumeImpl(result: Any?) {
        if (tryResume()) return // completed before getResult invocation -- bail out
        // otherwise, getResult has already commenced, i.e. it was resumed later
        resumeCancellableWith<T>(continuation.intercepted(), recoverResult(result, continuation))
    }

    fun getResult(): Any? {
        // If trySuspend wins the CAS, the caller suspends and a later resume is dispatched through
        // the interceptor.
        if (trySuspend()) return CoroutineIntrinsics.COROUTINE_SUSPENDED
        // otherwise the result is already available
        val state = unboxState(this.state)
        @Suppress("UNCHECKED_CAST")
        if (state is CompletedExceptionally) throw state.cause
        return state as T
    }

    // returns true if suspension was successful, false otherwise
    private fun trySuspend(): Boolean {
        // Loops only when the CAS loses to a concurrent change; a second suspend throws.
        while (true) {
            val decision = _decision
            when (decision) {
                DECISION_NONE -> if (DECISION.compareAndSet(this, DECISION_NONE, DECISION_SUSPENDED)) return true
                DECISION_RESUMED -> return false
                else -> error("Already suspended")
            }
        }
    }

    // returns true if resumption was successful, false otherwise
    private fun tryResume(): Boolean {
        // Mirrors trySuspend: winning means getResult will read the state synchronously; a second
        // resume throws.
        while (true) {
            val decision = _decision
            when (decision) {
                DECISION_NONE -> if (DECISION.compareAndSet(this, DECISION_NONE, DECISION_RESUMED)) return true
                DECISION_SUSPENDED -> return false
                else -> error("Already resumed")
            }
        }
    }

    companion object {
        private const val DECISION_NONE = 0
        private const val DECISION_SUSPENDED = 1
        private const val DECISION_RESUMED = 2

        /**
         * The updater needs _decision to stay a volatile Int field with exactly that name.
         */
        private val DECISION = AtomicIntegerFieldUpdater.newUpdater(CancellableContinuationImpl::class.java, "_decision")
    }
}
