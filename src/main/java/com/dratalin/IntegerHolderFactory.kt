package com.dratalin

import androidx.lifecycle.MutableLiveData

/**
 * Each call returns a new, separate MutableLiveData of Int.
 */
object IntegerHolderFactory : () -> MutableLiveData<Int> {
    override fun invoke(): MutableLiveData<Int> = MutableLiveData()
}
