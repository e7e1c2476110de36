/*
 * Computes a value on its first read and caches it, using the InstanceHolder sentinel to mark "not
 * computed" so that a null result still counts as cached.
 */
package com.dratalin

import java.io.Serializable

internal class LazyValue2<out T>(initializer: () -> T) :
    LazyValue<T> , Serializable {
    private var initializer: (() -> T)? = initializer
    private var _value: Any? = InstanceHolder

    override val value: T
        get() {
            if (_value === InstanceHolder) {
                _value = initializer!!.invoke()
                // Dropping the initializer releases what it captured, and it is never needed again
                // because _value no longer equals the sentinel.
                initializer = null
            }
            @Suppress("UNCHECKED_CAST")
            return _value as T
        }

    fun isInitialized(): Boolean = _value !== InstanceHolder

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}
