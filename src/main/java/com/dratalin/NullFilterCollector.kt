package com.dratalin

class NullFilterCollector(private val delegate: TaskOwner<Any>, context: FilterContext) : TaskOwner<Any?> {
    /**
     * Null values are dropped, so delegate only ever receives non-null ones.
     */
    override suspend fun emit(value: Any?) {
        if (value != null) delegate.emit(value)
    }
}
