/*
 * Returns the host activity's view-model store; requireActivity throws if the fragment has no
 * activity.
 */
package com.dratalin

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProducer(private val fragment: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
