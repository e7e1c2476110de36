package com.dratalin

import androidx.lifecycle.MutableLiveData

/**
 * Zero-argument factory; every invoke builds a new MutableLiveData instead of sharing one.
 */
class RecordListHolderFactory : Function0<MutableLiveData<ArrayList<DiscernItem>>> {
    override fun invoke(): MutableLiveData<ArrayList<DiscernItem>> = MutableLiveData()
}
