/*
 * Gives a scope read-only access to its CoroutineContext3.
 */
package com.dratalin

interface CoroutineScope {
    val coroutineContext: CoroutineContext3
}
