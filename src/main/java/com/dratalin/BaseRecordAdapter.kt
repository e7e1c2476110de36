/*
 * Base list adapter that diffs items through ListAdapter, keeps a selection-mode flag and count,
 * and builds dialogs on the host activity. Switching selection mode rebinds a fixed window of rows
 * with a payload. The delete dialog hands its confirm button a ConfirmDeleteListener holding this
 * adapter, the delete function, the expected result and a shared dialog reference.
 */
package com.dratalin

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.atomic.AtomicReference

abstract class BaseRecordAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    internal open var activity: Activity,
    diffCallback: DiffUtil.ItemCallback<T>,
    var showSelect: Boolean = false
) : ListAdapter<T, VH>(diffCallback), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

    companion object

    var selectCallback: ((selectedSum: Int) -> Unit)? = null

    var selectedCount = 0

    val isShowSelect: Boolean get() = showSelect

    /**
     * Maps a holder back to its item through its current adapter position; a null or
     * non-ViewHolder argument gives null.
     */
    fun getItemByHolder(holder: Any?): T? {
        return (holder as? RecyclerView.ViewHolder)?.let { getItem(it.adapterPosition) }
    }

    fun hideSelected(notifyStart: Int = 0) {
        showSelect = false
        // Only 15 rows from notifyStart are notified, with payload 1, so binding can take the
        // partial-update path instead of a full rebind.
        notifyItemRangeChanged(notifyStart, 15, 1)
    }

    fun showSelected(notifyStart: Int = 0) {
        showSelect = true
        notifyItemRangeChanged(notifyStart, 15, 1)
    }

    internal fun showDeleteDialog(
        name: String, deleteFunction: () -> Int,
        targetResult: Int = 0, needDismissDialog: Boolean = false
    ) {
        val builder = AlertDialog.Builder(activity).run {
            setTitle(name)
            setMessage(activity.getString(R.string.co))
            setNegativeButton(R.string.b9) { dialog, _ -> dialog.dismiss() }
            // Starts empty and goes to the listener, through which DeleteDialogSuspend later
            // dismisses and clears it.
            val dialogRef = AtomicReference<AlertDialog?>(null)
            setPositiveButton(R.string.b_, ConfirmDeleteListener(
                this@BaseRecordAdapter, needDismissDialog, dialogRef, deleteFunction, targetResult
            ))
            create()
        }.apply {
            // The color is set on show because the positive button does not exist until the dialog
            // is shown.
            setOnShowListener {
                getButton(AlertDialog.BUTTON_POSITIVE)?.run {
                    setTextColor(ContextCompat.getColor(activity, R.color.d6))
                }
            }
        }
        builder.show()
    }

    fun showViewDialog(view: View): AlertDialog {
        return AlertDialog.Builder(activity, R.style.mp).create().apply {
            // The window is set up after show(), so the custom view replaces the shown content and
            // the getDp(600) width applies to the live window.
            show()
            window?.run {
                setContentView(view)
                attributes = attributes.apply { width = getDp(600) }
            }
        }
    }

}
