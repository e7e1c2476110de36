/*
 * Wraps an activity in a function that returns its default ViewModelProvider.Factory, read when
 * that function is called.
 */
package com.dratalin.verification

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * activity ViewModelProvider.Factory 获取
 */
internal val ActivityViewModelFactory = fun(activity: ComponentActivity): () -> ViewModelProvider.Factory {
    return { activity.defaultViewModelProviderFactory }
}
