/*
 * Returns the fragment's host activity's ViewModelStore only when invoked.
 */
package com.dratalin

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProducer(
    private val fragment: Fragment
) : Function0<ViewModelStore> {
    /**
     * Fails if the fragment is detached when called.
     */
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
