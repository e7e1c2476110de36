package com.dratalin

import androidx.lifecycle.MutableLiveData

/**
 * Each call returns a new empty MutableLiveData.
 */
object IntegerListSupplier : () -> MutableLiveData<Int> {

    override fun invoke() = MutableLiveData<Int>()

}
