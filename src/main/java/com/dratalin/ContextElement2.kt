/*
 * Context element stored under its companion key, holding a mutable flag.
 */
package com.dratalin

class ContextElement2: ContextElement(Key) {

    companion object Key: CoroutineContext3.Key<ContextElement2>

    var flag: Boolean = false

}
