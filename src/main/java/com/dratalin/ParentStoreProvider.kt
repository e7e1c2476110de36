/*
 * Resolves the owner only when invoked, then returns that owner's ViewModelStore instead of
 * caching it.
 */
package com.dratalin

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ParentStoreProvider(private val ownerProvider: Function0<ViewModelStoreOwner>) : Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore = ownerProvider.invoke().viewModelStore

}
