/*
 * Comparator that swaps the wrapped comparator's arguments; reversing it returns the wrapped
 * comparator.
 */
package com.dratalin

import java.util.Comparator

class ReverseComparator2<T>(
    val comparator: Comparator<T>
) : Comparator<T> {

    override fun compare(a: T, b: T): Int = comparator.compare(b, a)

    override fun reversed(): Comparator<T> = comparator
}
