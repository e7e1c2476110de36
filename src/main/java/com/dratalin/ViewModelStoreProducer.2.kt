/*
 * Looks up a ViewModelStore only when invoked.
 */
package com.dratalin

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(
    private val producer: () -> ViewModelStoreOwner
) : Function0<ViewModelStore> {
    /**
     * The owner lambda runs on every invoke, and nothing is cached.
     */
    override fun invoke(): ViewModelStore = producer().viewModelStore
}
