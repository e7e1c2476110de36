package com.dratalin

/**
 * A [SequenceBase] which defines index-based [take]/[drop] functions.
 */
interface TakeDropSequence<out T> : SequenceBase<T> {

    /**
     * Creates a sequence that contains no more than the specified number of elements from the start of this sequence.
     */
    fun take(n: Int): SequenceBase<T>

    /**
     * Creates a sequence that contains all the elements of this sequence except
     * the first [n] elements.
     */
    fun drop(n: Int): SequenceBase<T>
}
