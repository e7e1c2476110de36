/*
 * Lazily yields the wrapped iterator's elements whose keySelector key has not been seen before.
 */
package com.dratalin

import java.util.HashSet

/**
 * 提供了一个遍历器（iterator）用于根据提供的选择器函数对元素进行去重操作
 */
class DistinctIterator<T, K>(private val iterator: Iterator<T>, private val keySelector: (T) -> K) : LookaheadIterator<T>()
{
    private val observed = HashSet<K>()

    override fun computeNext()
    {
        while (iterator.hasNext())
        {
            val next = iterator.next()
            val key = keySelector(next)

            // add returns false for a seen key, so only the first element per key is emitted; the
            // keys are kept for the iterator's lifetime.
            if (observed.add(key))
            {
                setNext(next)
                return
            }
        }

        done()
    }
}
