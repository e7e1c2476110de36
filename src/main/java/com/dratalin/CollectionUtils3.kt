package com.dratalin

import java.util.RandomAccess
import kotlin.random.Random

/**
 * Removes, through the iterator, every element whose [predicate] result equals [predicateResultToRemove].
 *
 * @return `true` if any element was removed.
 */
public fun <T> filterWhere(
    iterable: MutableIterable<T>,
    predicate: (T) -> Boolean,
    predicateResultToRemove: Boolean
): Boolean {
    var result = false
    val each = iterable.iterator()
    while (each.hasNext()) {
        // The predicate is called exactly once per element, in iteration order.
        if (predicate(each.next()) == predicateResultToRemove) {
            each.remove()
            result = true
        }
    }
    return result
}

public fun <T> MutableCollection<in T>.addAll(elements: Iterable<T>): Boolean {
    // Collections go to the member bulk addAll. Other iterables are added one by one, returning
    // true if any add changed the collection.
    if (elements is Collection<T>) return addAll(elements)
    var result = false
    for (item in elements)
        if (add(item))
            result = true
    return result
}

public fun <T> MutableCollection<in T>.addAll(elements: Sequence<T>): Boolean {
    var result = false
    for (item in elements)
        if (add(item))
            result = true
    return result
}

public fun <T> MutableCollection<in T>.addAll(elements: Array<out T>): Boolean {
    return addAll(elements.asList())
}

/**
 * Removes all elements from this [MutableCollection] that are also contained in the [elements].
 *
 * @return `true` if any of the specified elements were removed from the collection, `false` if the collection was not modified.
 */
public fun <T> MutableCollection<in T>.removeAll(elements: Sequence<T>): Boolean {
    // The sequence is read exactly once into a hash set. An empty set returns false without
    // touching this collection.
    val other = elements.toHashSet()
    return !other.isEmpty() && this.removeAll(other)
}

/**
 * Retains only the elements of this [MutableCollection] that are contained in the [elements];
 * clears the collection when [elements] is empty.
 *
 * @return `true` if any element was removed from the collection, `false` if the collection was not modified.
 */
public fun <T> MutableCollection<in T>.retainAll(elements: Sequence<T>): Boolean {
    // Retaining against an empty set removes everything, so this clears and reports whether
    // anything was there.
    val other = elements.toHashSet()
    return if (!other.isEmpty()) {
        this.retainAll(other)
    } else {
        this.clearAndReport()
    }
}

/**
 * Retains only the elements of this [MutableCollection] that are contained in the [elements];
 * clears the collection when [elements] is empty.
 *
 * @return `true` if any element was removed from the collection, `false` if the collection was not modified.
 */
public fun <T> MutableCollection<in T>.retainAll(elements: Array<out T>): Boolean {
    return if (elements.isNotEmpty()) {
        this.retainAll(elements.toHashSet())
    } else {
        this.clearAndReport()
    }
}

/**
 * Removes all elements from this [MutableCollection] that are also contained in the [elements].
 *
 * @return `true` if any of the specified elements were removed from the collection, `false` if the collection was not modified.
 */
public fun <T> MutableCollection<in T>.removeAll(elements: Array<out T>): Boolean {
    return elements.isNotEmpty() && this.removeAll(elements.toHashSet())
}

/**
 * Clears the collection.
 *
 * @return `true` if the collection was not empty before clearing.
 */
@PublishedApi
internal fun MutableCollection<*>.clearAndReport(): Boolean {
    // Emptiness is captured before clear, because afterwards it is always empty.
    val result = isNotEmpty()
    clear()
    return result
}

/**
 * Removes every element whose [predicate] result equals [predicateResultToRemove].
 * Lists without random access are filtered through their iterator; otherwise the kept
 * elements are compacted to the front and the tail is removed.
 *
 * @return `true` if any element was removed.
 */
public fun <T> filterListWhere(
    list: MutableList<T>,
    predicate: (T) -> Boolean,
    predicateResultToRemove: Boolean
): Boolean {
    // Without RandomAccess, indexed get and set may cost O(n) each, so the list is filtered
    // through its iterator instead.
    if (list !is RandomAccess) return filterWhere(list, predicate, predicateResultToRemove)

    // firstToRemove is the write index for kept elements, which keeps their order. For example,
    // removing evens from [1,2,3,4] compacts the list to [1,3,3,4] with firstToRemove = 2. The
    // tail loop then removes indices 3 and 2, leaving [1,3].
    var firstToRemove = 0
    val lastIndex = list.lastIndex
    for (index in 0..lastIndex) {
        val element = list[index]
        val shouldBeLeft = predicate(element) != predicateResultToRemove
        if (shouldBeLeft) {
            if (firstToRemove != index) list[firstToRemove] = element
            ++firstToRemove
        }
    }

    if (firstToRemove < list.size) {
        // at least one element should be removed
        for (index in lastIndex downTo firstToRemove) {
            list.removeAt(index)
        }
        return true
    }

    return false
}

/**
 * Removes all elements from this [MutableCollection] that are also contained in the [elements].
 *
 * @return `true` if any of the specified elements were removed from the collection, `false` if the collection was not modified.
 */
public fun <T> MutableCollection<in T>.removeAll(elements: Iterable<T>): Boolean {
    return removeAll(convertToSetForSetOperationWith(elements, this))
}

/**
 * Removes all elements matching the [predicate].
 */
public fun <T> MutableIterable<T>.removeAll(predicate: (T) -> Boolean): Boolean {
    return filterWhere(this, predicate, true)
}

/**
 * Retains only the elements matching the [predicate].
 */
public fun <T> MutableIterable<T>.retainAll(predicate: (T) -> Boolean): Boolean {
    return filterWhere(this, predicate, false)
}

/**
 * Retains only the elements of this [MutableCollection] that are contained in the [elements].
 *
 * @return `true` if any element was removed from the collection, `false` if the collection was not modified.
 */
public fun <T> MutableCollection<in T>.retainAll(elements: Iterable<T>): Boolean {
    return retainAll(convertToSetForSetOperationWith(elements, this))
}

/**
 * Removes all elements of this list matching the [predicate].
 */
public fun <T> MutableList<T>.removeAll(predicate: (T) -> Boolean): Boolean {
    return filterListWhere(this, predicate, true)
}

/**
 * Retains only the elements of this list matching the [predicate].
 */
public fun <T> MutableList<T>.retainAll(predicate: (T) -> Boolean): Boolean {
    return filterListWhere(this, predicate, false)
}

/**
 * Returns a new list with the elements of this iterable randomly shuffled using [random] as the source of randomness.
 */
public fun <T> Iterable<T>.shuffled(random: Random): List<T> = toMutableList().apply { shuffle(random) }

/**
 * Randomly shuffles elements in this list using the specified [random] instance as the source of randomness.
 */
public fun <T> MutableList<T>.shuffle(random: Random): Unit {
    var i = lastIndex
    while (i >= 1) {
        // This is Fisher–Yates: j is drawn from 0..i inclusive, so an element may stay in place.
        // The loop stops at 1 because index 0 has nothing left to swap with.
        val j = random.nextInt(i + 1)
        // The right side reads this[j] first, then also stores this[i] into j. The old this[j] is
        // then assigned to i.
        this[i] = this[j].also { this[j] = this[i] }

        i--
    }
}
