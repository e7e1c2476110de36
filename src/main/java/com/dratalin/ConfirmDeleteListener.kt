/*
 * Click handler for a delete confirmation. It records the clicked dialog, then runs
 * DeleteDialogSuspend on the IO dispatcher in GlobalScope, which is not bound to any screen's
 * lifecycle.
 */
package com.dratalin

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicReference

/**
 * 删除确认：点击后把弹窗放进 dialogRef，在 IO 线程执行删除（DeleteDialogSuspend）。
 */
class ConfirmDeleteListener(
    val adapter: BaseRecordAdapter<*, *>,
    val needDismissDialog: Boolean,
    val dialogRef: AtomicReference<AlertDialog?>,
    val deleteFunction: () -> Int,
    val targetResult: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Set before the launch, so the reference is already filled when the coroutine starts; it
        // holds null if the dialog isn't an AlertDialog.
        dialogRef.set(dialog as? AlertDialog)
        GlobalScope.launch(Dispatchers.IO, block = DeleteDialogSuspend(this))
    }
}
