/*
 * Coroutine context with no elements: every lookup finds nothing, a fold returns its initial value
 * unchanged, and adding any context returns that context.
 */
package com.dratalin

import java.io.Serializable

internal object EmptyContext : CoroutineContext3, Serializable {
    override fun <E : CoroutineContext3.Element> get(key: CoroutineContext3.Key<E>): E? = null
    override fun <R> fold(initial: R, operation: (R, CoroutineContext3.Element) -> R): R = initial
    /**
     * Empty on the left adds nothing, so the sum is exactly the other context.
     */
    override fun plus(context: CoroutineContext3): CoroutineContext3 = context
    override fun minusKey(key: CoroutineContext3.Key<*>): CoroutineContext3 = this
    override fun hashCode(): Int = 0
    override fun toString(): String = "EmptyCoroutineContext"
}
