/*
 * Wraps a throwable in Failure and rethrows it from such a value.
 */
package com.dratalin

public fun createFailure(exception: Throwable): Any {
    return Failure(exception)
}

public fun Any?.throwOnFailure() {
    if (this is Failure) throw exception
}
