/*
 * Lazy iterator base: hasNext has the subclass's computeNext call setNext or done, and next
 * returns the buffered value and resets the state to NotReady.
 */
package com.dratalin

import java.util.NoSuchElementException

abstract class LookaheadIterator<T> : Iterator<T> {
    var nextValue: T? = null
    var state: State = State.NotReady

    fun tryToComputeNext(): Boolean {
        // If computeNext calls neither setNext nor done, Failed stays, and every later hasNext
        // call fails its require.
        state = State.Failed
        computeNext()
        return state == State.Ready
    }

    fun done() {
        state = State.Done
    }

    fun setNext(value: T) {
        nextValue = value
        state = State.Ready
    }

    override fun hasNext(): Boolean {
        require(state != State.Failed)
        return when (state) {
            State.Done -> false
            State.Ready -> true
            else -> tryToComputeNext()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun next(): T {
        if (!hasNext()) {
            throw NoSuchElementException()
        }
        state = State.NotReady
        return nextValue as T
    }

    abstract fun computeNext()
}
