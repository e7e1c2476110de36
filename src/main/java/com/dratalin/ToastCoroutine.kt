/*
 * Suspend block that shows the p3 string as a toast, using the app instance as context.
 */
package com.dratalin

import kotlinx.coroutines.CoroutineScope

class ToastCoroutine: suspend (CoroutineScope) -> Unit {
      override suspend fun invoke(scope: CoroutineScope) {
         Toasts.toast(App.instance(), App.instance().getString(R.string.p3))
      }
}
