/*
 * Base class for CoroutineContext3 elements that takes its key as a constructor property.
 */
package com.dratalin

abstract class ContextElement(override val key: CoroutineContext3.Key<*>) : CoroutineContext3.Element
