/*
 * Adds forEach, which consumes the iterator, and an indexed wrapper to Iterator.
 */
package com.dratalin

public inline fun <T> Iterator<T>.forEach(action: (T) -> Unit): Unit {
    for (element in this) action(element)
}

public fun <T> Iterator<T>.withIndex(): Iterator<IndexedValue<T>> {
    return IndexingIterator(this)
}
