/*
 * Returns the wrapped activity's ViewModelStore, reading the property each time invoke is called.
 */
package com.dratalin.settings.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreSupplier(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
