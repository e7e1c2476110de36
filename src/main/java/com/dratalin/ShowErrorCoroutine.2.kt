package com.dratalin

import kotlinx.coroutines.CoroutineScope

class ShowErrorCoroutine(val exporter: ExportLogcatToUsb): suspend (CoroutineScope) -> Unit {
      /**
       * Shows the error text from R.string.fj in the state dialog; the scope is unused.
       */
      override suspend fun invoke(scope: CoroutineScope) {
         exporter.logcatHelper.stateDialog.showErrorState(exporter.activity.getString(R.string.fj))
      }
}
