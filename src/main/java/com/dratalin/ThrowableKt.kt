package com.dratalin

public val Throwable.stackTrace: Array<StackTraceElement>
    /**
     * A member beats an extension, so this.stackTrace resolves to the Java getStackTrace rather
     * than to this property.
     */
    inline get() = this.stackTrace!!

/**
 * Adds [exception] to the suppressed exceptions of this exception.
 *
 * @param exception Suppressed exception.
 */
public fun Throwable.addSuppressed(exception: Throwable) {
    platformImplementations.addSuppressed(this, exception)
}
