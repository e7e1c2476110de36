/*
 * Builds and shows modal dialogs and popup menus through companion-object helpers, each of which
 * returns early, or returns null, when given a null Activity or Context. Dialogs come from
 * DeleteDialog.AppDialogBuilder wrapped around an inflated layout. The reboot dialog runs a
 * CountDownTimer that redraws a countdown each second and calls DeviceUtils.instance.reboot() when
 * it finishes, with one button to call it at once and one to stop the timer and close. The
 * text-input dialog closes only when onConfirm accepts the text, and the progress dialog is handed
 * back so the caller can dismiss it.
 */
package com.dratalin

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupMenu

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

class DialogUtil {
    companion object {
        fun showRebootDialog(
            activity: Activity?, message: String?, secondsUntilFinished: Int, callback: (() -> Unit)? = null
        ) {
            if (activity == null) return
            val dialogView = LayoutInflater.from(activity).inflate(R.layout.cd, null)
            val builder = DeleteDialog.AppDialogBuilder(activity)
            builder.setView(dialogView)
            builder.setCancelable(false)
            val dialog = builder.create()

            dialogView.findViewById<AppCompatTextView>(R.id.nk).text = message
            val countdownTextView = dialogView.findViewById<AppCompatTextView>(R.id.wa)

            // Total time is secondsUntilFinished * 1000 ms, ticking every 1000 ms, so 10 seconds
            // gives 10000 ms.
            val timer = object : CountDownTimer(secondsUntilFinished * 1000L, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Integer division truncates, so 9,999 ms left shows as 9.
                    val seconds = millisUntilFinished / 1000
                    countdownTextView.text = activity.getString(R.string.mq, seconds.toString())
                }

                override fun onFinish() {
                    DeviceUtils.instance.reboot()
                }
            }
            timer.start()

            dialogView.findViewById<View>(R.id.qt).setOnClickListener {
                DeviceUtils.instance.reboot()
            }
            dialogView.findViewById<View>(R.id.qi).setOnClickListener {
                // Cancelling before dismissing stops onFinish from calling reboot after the dialog
                // has closed.
                timer.cancel()
                dialog.dismiss()
            }
            // The callback runs on every dismissal, including the cancel button's path.
            dialog.setOnDismissListener {
                if (callback != null) {
                    callback()
                }
            }
            dialog.window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setWindowAnimations(R.style.nk)
            }
            dialog.show()
        }

        /**
         * menu is a menu resource id, inflated into a popup anchored to view.
         */
        fun showPopupMenu(context: Context?, view: View, menu: Int, listener: PopupMenu.OnMenuItemClickListener) {
            if (context == null) return
            val popupMenu = PopupMenu(context, view)
            popupMenu.menuInflater.inflate(menu, popupMenu.menu)
            popupMenu.setOnMenuItemClickListener(listener)
            popupMenu.show()
        }

        fun showEditTextDialog(
            context: Context?, title: String?, hint: String?, editText: String? = "", inputType: Int = 80,
            rawInputType: Int? = null, maxLines: Int? = null,
            dismissListener: DialogInterface.OnDismissListener? = null, onConfirm: (String) -> Boolean
        ) {
            if (context == null) return

            val builder = DeleteDialog.AppDialogBuilder(context).apply {
                setTitle(title)
            }

            val inflater = LayoutInflater.from(context)
            val dialogView = inflater.inflate(R.layout.bf, null)
            val autoCompleteTextView = dialogView.findViewById<AppCompatEditText>(R.id.d1)
            autoCompleteTextView.hint = hint
            autoCompleteTextView.setText(editText)
            // Puts the cursor after any prefilled text; a null editText places it at 0.
            autoCompleteTextView.setSelection(editText?.length ?: 0)
            autoCompleteTextView.inputType = inputType
            // maxLines and rawInputType are only applied when given, keeping the widget's defaults
            // otherwise.
            maxLines?.let { autoCompleteTextView.maxLines = it }
            // Set after inputType, so a given rawInputType takes precedence over it.
            rawInputType?.let { autoCompleteTextView.setRawInputType(it) }

            builder.apply {
                setCancelable(false)
                setView(dialogView)
                // An empty handler still closes the dialog, so cancelling never consults
                // onConfirm.
                setNegativeButton(R.string.b9) { _, _ -> }
                // Passing null still creates the button; its real handler is attached once the
                // dialog is shown.
                setPositiveButton(R.string.ba, null)
            }

            val dialog = builder.create()
            // Replace the positive button's handler so the dialog only closes when the input is accepted
            dialog.setOnShowListener {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                    val inputText = autoCompleteTextView.text.toString()
                    // When onConfirm returns false, the dialog stays open with the text intact, so
                    // callers can validate and reject input.
                    if (onConfirm(inputText)) {
                        dialog.dismiss()
                    }
                }
            }
            // A null dismissListener is passed through unchanged.
            dialog.setOnDismissListener(dismissListener)
            dialog.show()
        }

        fun showProgressDialog(
            activity: Activity?, message: String? = null, onMessageSet: (AppCompatTextView.() -> Unit)? = null
        ): DeleteDialog? {
            if (activity == null) return null
            val builder = DeleteDialog.AppDialogBuilder(activity).apply {
                val dialogView = LayoutInflater.from(activity).inflate(R.layout.aa, null)

                val titleText = dialogView.findViewById<AppCompatTextView>(R.id.ls)
                // A null or blank message leaves the layout's own text in place.
                if (!message.isNullOrBlank()) {
                    titleText.text = message
                }
                // onMessageSet runs with the title view as receiver after the message is applied,
                // so it can restyle or overwrite it.
                if (onMessageSet != null) {
                    titleText.onMessageSet()
                }

                setView(dialogView)
                setCancelable(false)
            }

            val dialog = builder.create()
            dialog.show()
            // The dialog is already showing, and the caller owns dismissing it.
            return dialog
        }
    }
}
