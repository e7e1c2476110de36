package com.dratalin

/**
 * The no-argument constructor passes a null message.
 */
open class CastMismatchException constructor(message: String?) : ClassCastException(message) {

    /**
     * Constructs a [CastMismatchException] with no message.
     */
    constructor() : this(null)
}
