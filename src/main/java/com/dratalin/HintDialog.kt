package com.dratalin

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

class HintDialog : BaseDialogFragment() {

    /**
     * Posted to the app-wide handler with a delay, then hops to the UI thread through the
     * activity; if the fragment has no activity by then, nothing is dismissed.
     */
    private val dismissRunnable = Runnable {
        activity?.runOnUiThread { dismiss() }
    }

    private var isDark = false
    private var dismissListener: DialogInterface.OnDismissListener? = null
    private var icon = 0
    private var hint: String? = null

    override fun dismiss() {
        if (isAdded) {
            super.dismiss()
        }
        // The listener runs even when the fragment was not added, and receives whatever `dialog`
        // holds at that moment, which may be null.
        dismissListener?.onDismiss(dialog)
        // Cancels a pending auto-dismiss so that a dialog closed by hand or by the host is not
        // dismissed again later by the timer.
        App.instance().handler.removeCallbacks(dismissRunnable)
    }

    // A duration of 0 keeps the dialog open until it is dismissed explicitly.
    fun show(
        manager: DialogManager,
        duration: Int = 1_500,
        tag: String = javaClass.name,
        dismissListener: DialogInterface.OnDismissListener? = null
    ) {
        super.show(manager,  tag)
        this.dismissListener = dismissListener
        // With the default duration, the runnable fires 1500 ms after show; a duration of 0 skips
        // posting, so only an explicit dismiss closes it.
        if (duration != 0)
        {
            App.instance().handler.postDelayed(dismissRunnable, duration.toLong())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            icon = it.getInt(KEY_ICON)
            // A missing or null hint becomes empty text rather than null.
            hint = it.getString(KEY_HINT).orEmpty()
            isDark = it.getBoolean(KEY_IS_DARK)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The title feature is requested before the view is returned, while the window is still
        // being set up.
        dialog?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                setWindowAnimations(R.style.nk)
            }
        }
        // The root is inflated without attaching, since the dialog fragment adds the view to its
        // own window.
        return inflater.inflate(R.layout.cg, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                // Reassigning the modified attributes applies them to the window; a dim amount of
                // zero leaves the screen behind the hint undarkened.
                attributes = attributes.apply {
                    dimAmount = 0.0f
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The dark flag selects a matched pair of background and text colour, so both views change
        // together.
        if (isDark) {
            view.findViewById<LinearLayout>(ViewIds.llParent).setBackgroundResource(R.drawable.f_)
            view.findViewById<AppCompatTextView>(ViewIds.tvHint)
                .setTextColor(ColorResolver.getColor(requireContext(), R.color.dp))
        } else {
            view.findViewById<LinearLayout>(ViewIds.llParent).setBackgroundResource(R.drawable.fa)
            view.findViewById<AppCompatTextView>(ViewIds.tvHint)
                .setTextColor(ColorResolver.getColor(requireContext(), R.color.s4))
        }
        // The icon resource comes from the arguments; it is zero if the arguments had no icon.
        view.findViewById<AppCompatImageView>(ViewIds.ivIcon)
            .setImageDrawable(DrawableResolver.getDrawable(requireContext(), icon))
        view.findViewById<AppCompatTextView>(ViewIds.tvHint).text = hint
    }

    /**
     * Keeps at most one hint on screen per host by tracking the last dialog it showed.
     */
    class DialogHost {

        var mErrorDialog: HintDialog? = null

        fun showDialog(
            @DrawableRes icon: Int,
            hint: String?,
            isDark: Boolean,
            manager: DialogManager,
            dismissListener: DialogInterface.OnDismissListener? = null
        ) {
            // The previous dialog is dismissed first, which also runs its listener and cancels its
            // timer.
            mErrorDialog?.dismiss()
            val dialog = Factory.newInstance(icon, hint, isDark)
            mErrorDialog = dialog
            dialog.show(manager, dismissListener = dismissListener)
        }
    }

    companion object Factory {
        private const val KEY_ICON = "icon"
        private const val KEY_HINT = "hint"

        private const val KEY_IS_DARK = "is_dark"

        /**
         * The values travel in the argument bundle, which `onCreate` reads back when the fragment
         * is created or recreated.
         */
        fun newInstance(@DrawableRes icon: Int, hint: String?, isDark: Boolean = false): HintDialog {
            val args = Bundle()
            args.putInt(KEY_ICON, icon)
            args.putString(KEY_HINT, hint)
            args.putBoolean(KEY_IS_DARK, isDark)
            val fragment = HintDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
