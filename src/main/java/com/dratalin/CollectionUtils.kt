/*
 * Small set builders: a one-element set, plus TreeSets filled from varargs in natural or
 * comparator order, where duplicates collapse.
 */
@file:JvmName("CollectionUtils")

package com.dratalin

import java.util.Collections
import java.util.Comparator
import java.util.TreeSet

fun <T> setOf(e: T): Set<T> {
    // The returned set is immutable, so calling add on it throws UnsupportedOperationException.
    return Collections.singleton(e)
}

fun <T> sortedSetOf(vararg elements: T): TreeSet<T> {
    val result = TreeSet<T>()
    for (e in elements) {
        result.add(e)
    }
    return result
}

fun <T> sortedSetOf(comparator: Comparator<in T>, vararg elements: T): TreeSet<T> {
    val result = TreeSet<T>(comparator)
    for (e in elements) {
        result.add(e)
    }
    return result
}
