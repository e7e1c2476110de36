/*
 * Java-callable collection helpers: a single-element list from Collections.singletonList, and
 * conversion of a typed array into an Object-typed array.
 */
package com.dratalin

import java.util.Collections

object CollectionUtils2
{
    @JvmStatic
    fun <T> listOf(element: T): List<T> {
        return Collections.singletonList(element)
    }

    // Reuses the array only for varargs already typed exactly Object[]; any other array is copied
    // into a new Object[].
    @JvmStatic
    fun <T> copyToArrayOfAny(elements: Array<T>, isVarargs: Boolean): Array<out Any?> =
        if (isVarargs && elements.javaClass == Array<Any>::class.java) elements as Array<Any>
        else java.util.Arrays.copyOf(elements, elements.size, Array<Any>::class.java)
}
