/*
 * Casting helpers in three call forms, all using as? T, so a mismatch yields null instead of
 * throwing.
 */
package com.dratalin

/**
 * The receiver as [T], or null when it is null or not a [T]. Only the class is checked, not its
 * type arguments.
 */
inline fun <reified T> Any?.cast(): T? = this as? T

@JvmName("castValue")
inline fun <reified T> cast(obj: Any?): T? = obj as? T

object Casts {

    inline fun <reified T> cast(obj: Any?): T? = obj.cast<T>()
}
