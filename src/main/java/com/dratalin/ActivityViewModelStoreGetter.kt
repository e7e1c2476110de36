/*
 * Returns the ViewModelStore of the fragment's hosting activity, looked up again on each call.
 */
package com.dratalin

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.internal.Lambda

class ActivityViewModelStoreGetter(private val fragment: Fragment) : Lambda<ViewModelStore>(0), Function0<ViewModelStore> {
    /**
     * requireActivity throws if the fragment is not attached.
     */
    override fun invoke() = fragment.requireActivity().viewModelStore
}
