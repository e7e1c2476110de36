package com.dratalin

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * Supplies the [ViewModelStore] of the fragment's host activity, so the
 * ViewModels are scoped to the activity.
 */
internal class ActivityViewModelStoreProvider(
    private val fragment: Fragment
) : Function0<ViewModelStore> {
    /**
     * Fragments of the same activity share these ViewModels; this throws if the fragment is
     * unattached.
     */
    override fun invoke(): ViewModelStore =
        fragment.requireActivity().viewModelStore
}
