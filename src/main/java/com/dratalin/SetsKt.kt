/*
 * Read-only builders return the shared EmptySet when given no elements; mutable and hash builders
 * presize storage with mapCapacity.
 */
package com.dratalin

public fun <T> emptySet(): Set<T> = EmptySet
public fun <T> setOf(vararg elements: T): Set<T> = if (elements.size > 0) elements.toSet() else emptySet()
public fun <T> mutableSetOf(vararg elements: T): MutableSet<T> = elements.toCollection(LinkedHashSet<T>(mapCapacity(elements.size)))
public fun <T> hashSetOf(vararg elements: T): HashSet<T> = elements.toCollection(HashSet<T>(mapCapacity(elements.size)))
public fun <T> linkedSetOf(vararg elements: T): LinkedHashSet<T> = elements.toCollection(LinkedHashSet<T>(mapCapacity(elements.size)))
/**
 * Size 0 maps to EmptySet, size 1 to a fresh single-element set, larger sets unchanged.
 */
internal fun <T> Set<T>.optimizeReadOnlySet() = when (size) {
    0 -> emptySet()
    1 -> setOf(iterator().next())
    else -> this
}
