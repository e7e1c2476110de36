/*
 * Resolves the owner only when invoked, through the supplied function, and returns that owner's
 * ViewModelStore.
 */
package com.dratalin

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

class OwnerViewModelStoreGetter(private val ownerProvider: () -> Any) : Lambda<ViewModelStore>(0), Function0<ViewModelStore> {
    /**
     * The cast throws ClassCastException if the supplied object is not a ViewModelStoreOwner.
     */
    override fun invoke(): ViewModelStore = (ownerProvider() as ViewModelStoreOwner).viewModelStore
}
