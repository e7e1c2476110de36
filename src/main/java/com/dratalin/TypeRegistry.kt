/*
 * Contract for an indexed store of TypeBinding entries, reachable by class or position.
 */
package com.dratalin

interface TypeRegistry {

    val size: Int

    fun firstIndexOf(clazz: Class<*>): Int

    fun <T : Any> register(binding: TypeBinding<T>)

    fun <T : Any> getType(index: Int): TypeBinding<T>

    fun unregister(clazz: Class<*>): Boolean
}
