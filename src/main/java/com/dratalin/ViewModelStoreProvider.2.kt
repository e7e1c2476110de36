/*
 * Returns the owner's view model store, calling the owner lambda again each time.
 */
package com.dratalin

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(
    private val owner: () -> ViewModelStoreOwner
) : Function0<ViewModelStore> {
    override fun invoke() = owner().viewModelStore
}
