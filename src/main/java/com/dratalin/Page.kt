package com.dratalin

import androidx.lifecycle.MutableLiveData

/** MutableLiveData under the name its factories and SingleLiveEvent use. */
typealias Page<T> = MutableLiveData<T>

/** The collector of [Flow] (kotlinx FlowCollector: emit(value)). */
typealias TaskOwner<T> = kotlinx.coroutines.flow.FlowCollector<T>
