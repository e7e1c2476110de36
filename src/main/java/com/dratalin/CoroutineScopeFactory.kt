/*
 * Each call creates a separate IO scope; its SupervisorJob keeps a failing child from cancelling
 * siblings.
 */
package com.dratalin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object CoroutineScopeFactory : Function0<CoroutineScope> {
    override fun invoke() = CoroutineScope(Dispatchers.IO + SupervisorJob())
}
