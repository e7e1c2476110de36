package com.dratalin

interface Flow<T> {
    /**
     * Values are pushed into the collector; collect may suspend while emitting.
     */
    suspend fun collect(collector: TaskOwner<in T>)

}
