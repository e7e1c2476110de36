/*
 * Orders comparables by their own compareTo. Reversing it yields ReverseComparator.
 */
package com.dratalin

object NaturalComparator : Comparator<Comparable<Any>> {

    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = a.compareTo(b)

    override fun reversed(): Comparator<Comparable<Any>> = ReverseComparator
}
