/*
 * Builds lazy view-model holders for a fragment. Both reified entry points pass their view-model
 * class to createViewModelLazy. It replaces a missing factory with the fragment's default factory
 * and hands the class, store and factory lambdas to ViewModelLazy.
 */
package com.dratalin

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.reflect.KClass

inline fun <reified VM : BaseViewModel> Fragment.activityViewModels(noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null): LazyValue<VM> {
    // The store and the default factory both come from the host activity, not from the fragment.
    return createViewModelLazy(VM::class, { requireActivity().viewModelStore }, factoryProducer ?: { requireActivity().defaultViewModelProviderFactory })
}

fun <VM : BaseViewModel> Fragment.createViewModelLazy(viewModelClass: KClass<VM>, storeProducer: () -> ViewModelStore, factoryProducer: (() -> ViewModelProvider.Factory)? = null): LazyValue<VM> {
    // When the caller gives no factory, the fragment's own default factory is used.
    val factoryPromise = factoryProducer ?: { defaultViewModelProviderFactory }
    return ViewModelLazy(viewModelClass, storeProducer, factoryPromise)
}

inline fun <reified VM : BaseViewModel> Fragment.viewModels(noinline ownerProducer: () -> ViewModelStoreOwner = { this }, noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null): LazyValue<VM> {
    // factoryProducer may be null here, and createViewModelLazy then uses the fragment's default
    // factory, even when ownerProducer names another owner.
    return createViewModelLazy(VM::class, { ownerProducer().viewModelStore }, factoryProducer)
}
