/*
 * Closed range over any Comparable type; all empty ranges count as equal whatever their bounds.
 */
package com.dratalin

import kotlin.ranges.ClosedRange

open class ComparableRange<T : Comparable<T>>(
    override val start: T,
    override val endInclusive: T
) : ClosedRange<T> {

    override fun contains(value: T): Boolean = value >= start && value <= endInclusive

    /**
     * Empty when start > end, e.g. 5..3, while 3..3 holds one value.
     */
    override fun isEmpty(): Boolean = start > endInclusive

    override fun equals(other: Any?): Boolean =
        other is ComparableRange<*> && (isEmpty() && other.isEmpty() ||
                start == other.start && endInclusive == other.endInclusive)

    /**
     * Every empty range hashes to -1, which matches equals.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1 else 31 * start.hashCode() + endInclusive.hashCode()

    override fun toString(): String = "$start..$endInclusive"
}
