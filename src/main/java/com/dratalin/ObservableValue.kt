/*
 * Defines a MediatorLiveData type for merged values and an observer that turns each personnel
 * count into the displayed total.
 */
package com.dratalin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

/**
 * 由多个 LiveData 来源合成的值
 */
class ObservableValue<T> : MediatorLiveData<T>()

interface ValueObserver<T> : Observer<T>

/**
 * 人员数量变化时记下人员数量，显示的数量为人员数加访客数
 */
class PersonnelCountSource(
    private val liveDataStranger: LiveData<Int?>,
    private val viewModel: VerificationViewModel,
) : Observer<Int> {
    override fun onChanged(value: Int) {
        viewModel.personnelCount = value
        // A null liveDataStranger value counts as 0: 12 personnel with 3 gives 15, and with null
        // gives 12.
        viewModel.liveDataPersonnelCount.value = value + (liveDataStranger.value ?: 0)
    }
}
