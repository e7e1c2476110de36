/*
 * Lazily resolves a ViewModel through ViewModelProvider on the first read of value, calling the
 * store and factory providers only then, and caches it.
 */
package com.dratalin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import kotlin.reflect.KClass

class LazyViewModel<VM : ViewModel>(
    private val initializer: KClass<VM>,
    private val sourceProvider: () -> ViewModelStore,
    private val optionsProvider: () -> ViewModelProvider.Factory
) : Lazy<VM> {

    private var cachedValue: VM? = null

    override val value: VM
        get() = cachedValue ?: run {
            val options = optionsProvider()
            val source = sourceProvider()
            ViewModelProvider(source, options).get(initializer.java).also {
                cachedValue = it
            }
        }

    override fun isInitialized(): Boolean = cachedValue != null
}
