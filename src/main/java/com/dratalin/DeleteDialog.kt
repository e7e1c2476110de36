/*
 * Wraps AlertDialog in a fluent builder that only records settings and applies them in create().
 * The resource-id overloads resolve their text immediately through the builder's context. Every
 * setter returns the builder, and show() is create() followed by show(). AppDialogBuilder adds
 * nothing, so both names build the same dialog.
 */
package com.dratalin

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * The app's alert dialog (title, message or custom view, positive and negative button), built
 * through [Builder] or [AppDialogBuilder].
 */
class DeleteDialog(context: Context) : AlertDialog(context, 0) {

    /**
     * Open so AppDialogBuilder can extend it; all state is private and read only by create().
     */
    open class Builder(private val context: Context) {
        private var mTitle: CharSequence? = null
        private var mMessage: CharSequence? = null
        private var mView: View? = null
        private var mCancelable = true
        private var mPositiveText: CharSequence? = null
        private var mPositiveListener: DialogInterface.OnClickListener? = null
        private var mNegativeText: CharSequence? = null
        private var mNegativeListener: DialogInterface.OnClickListener? = null

        fun setTitle(@StringRes titleId: Int): Builder = setTitle(context.getText(titleId))

        fun setTitle(title: CharSequence?): Builder = apply { mTitle = title }

        fun setMessage(@StringRes messageId: Int): Builder = setMessage(context.getText(messageId))

        fun setMessage(message: CharSequence?): Builder = apply { mMessage = message }

        fun setView(view: View?): Builder = apply { mView = view }

        fun setCancelable(cancelable: Boolean): Builder = apply { mCancelable = cancelable }

        fun setPositiveButton(@StringRes textId: Int, listener: DialogInterface.OnClickListener?): Builder =
            setPositiveButton(context.getText(textId), listener)

        fun setPositiveButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder = apply {
            mPositiveText = text
            mPositiveListener = listener
        }

        fun setNegativeButton(@StringRes textId: Int, listener: DialogInterface.OnClickListener?): Builder =
            setNegativeButton(context.getText(textId), listener)

        fun setNegativeButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder = apply {
            mNegativeText = text
            mNegativeListener = listener
        }

        /**
         * A button closes the dialog after its listener ran (or at once without a listener).
         */
        fun create(): DeleteDialog {
            val dialog = DeleteDialog(context)
            // Unset values are skipped, leaving the dialog's own defaults in place.
            mTitle?.let { dialog.setTitle(it) }
            mMessage?.let { dialog.setMessage(it) }
            mView?.let { dialog.setView(it) }
            // A button appears only when its text was set, so a listener given without text is
            // dropped.
            mPositiveText?.let { dialog.setButton(DialogInterface.BUTTON_POSITIVE, it, mPositiveListener) }
            mNegativeText?.let { dialog.setButton(DialogInterface.BUTTON_NEGATIVE, it, mNegativeListener) }
            // One flag drives both the back-key cancel and the outside-touch cancel, so the two
            // can't differ.
            dialog.setCancelable(mCancelable)
            dialog.setCanceledOnTouchOutside(mCancelable)
            return dialog
        }

        fun show(): DeleteDialog = create().also { it.show() }
    }

    /** The same builder under the name the dialog fragments and DialogUtil use. */
    class AppDialogBuilder(context: Context) : Builder(context)
}
