/*
 * Wraps an Enumeration as a lazy Kotlin Iterator that shares its position, so each element can be
 * read only once through either object.
 */
package com.dratalin

import java.util.Enumeration

/**
 * 集合处理类
 */

open class CollectionBase : BaseIterator() {

    companion object {

        /**
         * 遍历器
         */
        @JvmStatic
        fun <T> iterator(enumeration: Enumeration<T>): Iterator<T> =
            object : Iterator<T> {

                override fun hasNext(): Boolean = enumeration.hasMoreElements()

                override fun next(): T = enumeration.nextElement()

            }


    }


}
