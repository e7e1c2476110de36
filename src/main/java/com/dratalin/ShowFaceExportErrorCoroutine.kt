/*
 * A suspend function object that takes the scope, so it can serve as a coroutine block that puts
 * the export dialog into its error state.
 */
package com.dratalin

import kotlinx.coroutines.CoroutineScope

class ShowFaceExportErrorCoroutine(private val exportFace: ExportFaceContinuation) : suspend (CoroutineScope) -> Unit {

    /**
     * Shows a fixed error message; no detail about the failure is passed in.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        exportFace.exportDataHelper.dialog.showErrorState(
            exportFace.context.getString(R.string.fj)
        )
    }
}
