/*
 * Base activity that applies the locale from LocaleHolder2 to its context and shows hint dialogs
 * through one shared StateDialogHelper, using the support fragment manager. Each hint dialog has
 * an icon and a message. The success and error variants differ only in their default icon and both
 * forward to showHintDialog. onStop dismisses the helper's error dialog before the fragments stop.
 */
package com.dratalin

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes

@SuppressLint("Registered")
open class BaseActivity(@LayoutRes contentLayoutId: Int = 0) : ToolbarActivity(contentLayoutId) {

    /**
     * Created on first use; because onStop reads it, it is built by the first stop even if no
     * dialog was ever shown.
     */
    private val mStateDialogHelper: StateDialogFragment.StateDialogHelper by lazy { StateDialogFragment.StateDialogHelper() }

    override fun attachBaseContext(newBase: Context) {
        // The context is replaced before super receives it, so resources loaded later use the
        // locale from LocaleHolder2.
        super.attachBaseContext(LocaleHolder2.refreshContextLocale(newBase))
    }

    override fun onStop() {
        // Dismisses any open error dialog when the activity stops, before the fragments stop (a
        // dismiss after that is refused); does nothing if none was shown.
        mStateDialogHelper.mErrorDialog?.dismiss()
        super.onStop()
    }

    /**
     * 成功时的提示Dialog
     */
    fun showSuccessHintDialog(
        message: String,
        @DrawableRes icon: Int = R.drawable.fy,
        cancelable: Boolean = false,
        listener: DialogInterface.OnDismissListener? = null
    ) {
        showHintDialog(message, icon, cancelable, listener)
    }

    /**
     * 失败时的提示Dialog
     */
    fun showErrorHintDialog(
        message: String,
        @DrawableRes icon: Int = R.drawable.g1,
        cancelable: Boolean = false,
        listener: DialogInterface.OnDismissListener? = null
    ) {
        showHintDialog(message, icon, cancelable, listener)
    }

    /**
     * 提示Dialog
     */
    fun showHintDialog(
        message: String,
        @DrawableRes icon: Int,
        cancelable: Boolean = false,
        listener: DialogInterface.OnDismissListener? = null
    ) {
        mStateDialogHelper.showDialog(
            icon = icon,
            message = message,
            cancelable = cancelable,
            fm = supportFragmentManager,
            listener = listener,
        )
    }
}
