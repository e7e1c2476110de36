/*
 * Forwards each non-null emitted value to the delegate collector and silently drops nulls.
 */
package com.dratalin

import kotlinx.coroutines.flow.FlowCollector

class NullFilterCollector(private val delegate: FlowCollector<Any>, context: FilterContext) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value != null) delegate.emit(value)
    }
}
