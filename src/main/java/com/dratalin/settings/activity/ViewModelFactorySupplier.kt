/*
 * Returns the wrapped activity's default ViewModel factory, read from the activity on every invoke
 * rather than at construction.
 */
package com.dratalin.settings.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactorySupplier(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
