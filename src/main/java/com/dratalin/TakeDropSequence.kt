package com.dratalin

/**
 * A [Sequence] which defines index-based [take]/[drop] functions.
 */
interface TakeDropSequence<out T> : Sequence<T> {

    /**
     * Creates a sequence that contains no more than the specified number of elements from the start of this sequence.
     */
    fun take(n: Int): Sequence<T>

    /**
     * Creates a sequence that contains all the elements of this sequence except
     * the first [n] elements.
     */
    fun drop(n: Int): Sequence<T>
}
