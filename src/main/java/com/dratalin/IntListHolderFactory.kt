package com.dratalin

import androidx.lifecycle.MutableLiveData

/**
 * Zero-argument factory; every invoke builds a new MutableLiveData instead of sharing one.
 */
class IntListHolderFactory : Function0<MutableLiveData<List<Int>>> {
    override fun invoke(): MutableLiveData<List<Int>> = MutableLiveData()
}
