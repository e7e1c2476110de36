/*
 * Declares a flow whose suspending collect delivers values to a collector.
 */
package com.dratalin

import kotlinx.coroutines.flow.FlowCollector

interface Flow<T> {
    suspend fun collect(collector: FlowCollector<in T>)

}
