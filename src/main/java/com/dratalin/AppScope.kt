/*
 * Process-wide coroutine scope whose jobs are never cancelled by a screen's lifecycle.
 */
package com.dratalin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * 功能描述：应用级协程作用域，随进程存在
 */
object AppScope {

    /**
     * SupervisorJob keeps one failing child from cancelling the scope or its siblings. With no
     * dispatcher given, launches run on Dispatchers.Default unless the caller passes one.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob())

    fun launch(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(context, block = block)
}
