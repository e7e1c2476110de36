package com.dratalin

import androidx.lifecycle.MutableLiveData

/**
 * Each call returns a new, separate MutableLiveData of DiscernItem lists.
 */
object ArrayHolderFactory : () -> MutableLiveData<ArrayList<DiscernItem>> {
    override fun invoke(): MutableLiveData<ArrayList<DiscernItem>> = MutableLiveData()
}
