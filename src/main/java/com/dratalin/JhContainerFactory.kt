package com.dratalin

import androidx.lifecycle.MutableLiveData

/**
 * Returns a new empty MutableLiveData on every call, so holders never share state.
 */
object JhContainerFactory: () -> MutableLiveData<PersonnelInfo>{
    override fun invoke(): MutableLiveData<PersonnelInfo> {
        return MutableLiveData<PersonnelInfo>()
    }
}
