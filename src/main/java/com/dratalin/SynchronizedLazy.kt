package com.dratalin

import java.io.Serializable

/**
 * Thread-safe lazy value: the initializer runs at most once, under
 * double-checked locking, and is dropped after it has produced the value.
 */
class SynchronizedLazy<out T>(
    initializer: Function0<T>,
    lock: Any? = null
) : Lazy<T>, Serializable {

    /**
     * Nulled after a successful run so the initializer and anything it captures can be collected.
     */
    private var initializer: Function0<T>? = initializer

    @Volatile
    private var _value: Any? = UNINITIALIZED_VALUE

    // Monitor used for initialization; defaults to this instance.
    private val lock: Any = lock ?: this

    @Suppress("UNCHECKED_CAST")
    override val value: T
        get() {
            val cur = _value
            // Fast path: once the value is set, a volatile read skips the lock.
            if (cur !== UNINITIALIZED_VALUE) return cur as T
            return synchronized(lock) {
                // Read again under the lock, since another thread may have initialized it while
                // this one waited.
                val v2 = _value
                if (v2 !== UNINITIALIZED_VALUE) {
                    v2 as T
                } else {
                    val typedValue = initializer!!.invoke()
                    // If invoke() throws, nothing is stored and a later call retries the
                    // initializer.
                    _value = typedValue
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = _value !== UNINITIALIZED_VALUE

    override fun toString(): String =
        if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}
