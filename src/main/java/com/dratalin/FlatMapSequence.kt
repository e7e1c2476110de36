/*
 * Flattens a sequence lazily: each source element is transformed, turned into an iterator, and all
 * of that iterator's elements are yielded before the next source element is read. Both hasNext and
 * next call advance, which leaves itemIterator pointing at an inner iterator that still has
 * elements, or returns false once the source runs out.
 */
package com.dratalin

import java.util.NoSuchElementException

internal class FlatMapSequence<T, R, E>(
    private val source: Sequence<T>,
    private val transform: (T) -> R,
    private val iteratorFactory: (R) -> Iterator<E>
) : Sequence<E> {
    override fun iterator(): Iterator<E> = object : Iterator<E> {
        val iterator: Iterator<T> = source.iterator()
        var itemIterator: Iterator<E>? = null

        @Suppress("LoopToCallChain")
        fun advance(): Boolean {
            // Empty inner iterators are skipped; with inner sizes 0 then 2, the first is dropped
            // and the second yields two elements.
            while (itemIterator?.hasNext() != true) {
                itemIterator = null

                if (!iterator.hasNext())
                    return false
                else {
                    val element = iterator.next()
                    val transformed = iteratorFactory(transform(element))
                    if (transformed.hasNext()) {
                        itemIterator = transformed
                        return true
                    }
                }
            }

            return true
        }

        override fun hasNext(): Boolean {
            return advance()
        }

        override fun next(): E {
            if (!advance())
                throw NoSuchElementException()
            return itemIterator!!.next()
        }
    }
}
