/*
 * Same shape as the face-export variant, but it reaches the dialog through exporter.logcatHelper
 * and the text through exporter.activity.
 */
package com.dratalin

import kotlinx.coroutines.CoroutineScope

class ShowLogcatExportErrorCoroutine(val exporter: ExportLogcatToUsb): suspend (CoroutineScope) -> Unit {
      /**
       * Shows the error text from R.string.fj in the state dialog; the scope is unused.
       */
      override suspend fun invoke(scope: CoroutineScope) {
         exporter.logcatHelper.mWaitStateDialog.showErrorState(exporter.activity.getString(R.string.fj))
      }
}
