/*
 * Supplies the hosting activity's ViewModelStore when invoked, so ViewModels are shared at
 * activity scope.
 */
package com.dratalin

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityStoreProvider(private val fragment: Fragment) : Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore

}
