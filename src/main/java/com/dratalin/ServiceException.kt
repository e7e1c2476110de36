/*
 * An unchecked exception whose four constructors pass each message and cause combination to
 * RuntimeException.
 */
package com.dratalin

class ServiceException : RuntimeException {
    constructor() : super() {}
    constructor(message: String?) : super(message) {}
    constructor(message: String?, cause: Throwable?) : super(message, cause) {}
    constructor(cause: Throwable?) : super(cause) {}
}
