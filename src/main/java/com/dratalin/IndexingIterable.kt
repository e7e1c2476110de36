package com.dratalin

/**
 * A wrapper for [Iterable] that provides the functionality of [withIndex] on a plain [Iterable].
 */
class IndexingIterable<out T>(private val iteratorFactory: () -> Iterator<T>) : Iterable<IndexedValue<T>> {
    /**
     * Each call builds a new iterator from the factory, so the iterable can be walked more than
     * once with indexes starting over.
     */
    override fun iterator(): Iterator<IndexedValue<T>> {
        return IndexingIterator(iteratorFactory())
    }
}
