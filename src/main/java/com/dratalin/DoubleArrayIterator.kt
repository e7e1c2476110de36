/*
 * Iterates a DoubleArray from first to last, one element per nextDouble call.
 */
package com.dratalin

import java.util.NoSuchElementException

public class DoubleArrayIterator(private val values: DoubleArray) : DoubleIterator() {
    private var index: Int = 0

    public override fun hasNext(): Boolean = index < values.size

    public override fun nextDouble(): Double {
        try {
            return values[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Reading past the end steps index back, so it stays at size and every later call also
            // throws NoSuchElementException.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
