package com.dratalin

import kotlinx.coroutines.CoroutineScope

class ShowErrorCoroutine(private val exportFace: ExportFaceContinuation) : suspend (CoroutineScope) -> Unit {

    /**
     * Shows a fixed error message; no detail about the failure is passed in.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        exportFace.helper.dialog.showErrorState(
            exportFace.context.getString(R.string.fj)
        )
    }
}
