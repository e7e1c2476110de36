package com.dratalin

import androidx.lifecycle.MutableLiveData

/**
 * Zero-argument factory; every invoke builds a new MutableLiveData instead of sharing one.
 */
class IntHolderFactory : Function0<MutableLiveData<Int>> {
    override fun invoke(): MutableLiveData<Int> = MutableLiveData()
}
