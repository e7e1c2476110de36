/*
 * Wraps an activity in a function that returns its viewModelStore, read each time it is called.
 */
package com.dratalin.verification

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * activity viewModelStore 获取
 */
internal val ActivityViewModelStore = fun(activity: ComponentActivity): () -> ViewModelStore {
    return { activity.viewModelStore }
}
