/*
 * Guard helpers: one throws on a negative index, and the other rethrows an OwnershipException
 * whose owner differs from the given collector.
 */
package com.dratalin

import kotlinx.coroutines.flow.FlowCollector

fun checkIndexOverflow(index: Int): Int {
    if (index < 0) {
        throw ArithmeticException("Index overflow has happened")
    }
    return index
}

fun OwnershipException.checkOwnership(owner: FlowCollector<*>) {

    if (this.owner !== owner) {
        throw this
    }
}
