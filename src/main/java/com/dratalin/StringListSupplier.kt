package com.dratalin

import androidx.lifecycle.MutableLiveData

/**
 * Each call returns a new empty MutableLiveData.
 */
object StringListSupplier : () -> MutableLiveData<String> {

    override fun invoke() = MutableLiveData<String>()

}
