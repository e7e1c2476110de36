/*
 * Sorts comparable values descending by swapping operands; reversed() returns NaturalOrder.
 */
package com.dratalin

/** 倒序比较器 */
object ReverseComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = b.compareTo(a)

    override fun reversed(): Comparator<Comparable<Any>> = NaturalOrder
}
