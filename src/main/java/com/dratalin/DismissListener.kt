/*
 * Clears UDiskUpdater's shared progress bar and dialog references when a dialog is dismissed.
 */
package com.dratalin

import android.content.DialogInterface

object DismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        UDiskUpdater.progressBar = null
        UDiskUpdater.updateDialog = null
    }
}
