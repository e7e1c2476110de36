package com.dratalin

import androidx.lifecycle.MutableLiveData

/**
 * Each call returns a new empty MutableLiveData.
 */
object FaceTokenListSupplier : () -> MutableLiveData<ArrayList<DiscernItem>> {

    override fun invoke() = MutableLiveData<ArrayList<DiscernItem>>()

}
