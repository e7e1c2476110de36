package com.dratalin

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Returns the [ViewModelStore] of the [ViewModelStoreOwner] supplied by
 * [ownerProvider].
 */
internal class ViewModelStoreProvider(
    private val ownerProvider: Function0<Any?>
) : Function0<ViewModelStore> {
    /**
     * The cast throws when the owner is null or not a ViewModelStoreOwner.
     */
    override fun invoke(): ViewModelStore =
        (ownerProvider.invoke() as ViewModelStoreOwner).viewModelStore
}
