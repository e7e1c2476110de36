/*
 * Builds a HintDialog from a drawable resource and a message, sets whether the user may cancel it,
 * and shows it through the given FragmentManager with an optional dismiss listener. The helper's
 * field remembers the latest dialog so that the next call can close it first.
 */
package com.dratalin

import android.content.DialogInterface
import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentManager

/**
 * The icon-and-message state dialog shown by [BaseActivity]; it is a [HintDialog].
 */
object StateDialogFragment {

    /**
     * Keeps one state dialog on screen per activity: the previous one is dismissed before a new
     * one is shown.
     */
    class StateDialogHelper {

        var mErrorDialog: HintDialog? = null

        fun showDialog(
            @DrawableRes icon: Int,
            message: String?,
            cancelable: Boolean,
            fm: FragmentManager,
            listener: DialogInterface.OnDismissListener? = null
        ) {
            mErrorDialog?.dismiss()
            val dialog = HintDialog.newInstance(icon, message)
            dialog.isCancelable = cancelable
            mErrorDialog = dialog
            dialog.show(fm, dismissListener = listener)
        }
    }
}
