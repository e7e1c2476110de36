/*
 * Calls the wrapped producer each time; a result that is no ViewModelStoreOwner throws
 * ClassCastException.
 */
package com.dratalin

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(private val producer: Function0<*>) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = (producer() as ViewModelStoreOwner).viewModelStore
}
