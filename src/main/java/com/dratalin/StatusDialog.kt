/*
 * Shows a non-cancelable status dialog from an inflated layout, then lets the caller switch it
 * between progress, error and success states. Builder collects the title, content and visibility
 * flags, and show creates a fresh StatusDialog and calls showDialog with itself. showDialog stores
 * the message, progress, icon and button views in fields, which the state methods later change in
 * place. Before showDialog runs, those fields are null, so the state methods do nothing. The
 * button dismisses the dialog.
 */
package com.dratalin

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

class StatusDialog {
    private var iconImageView: AppCompatImageView? = null
    private var messageView: AppCompatTextView? = null
    private var progressBar: ProgressBar? = null
    private var actionButton: AppCompatButton? = null

    class Builder {
        var title: String = ""
        var content: String = ""
        /**
         * By default the progress bar shows and the button is hidden, so a plain show gives a
         * loading dialog.
         */
        var isShowProgressBar: Boolean = true
        var isShowSureButton: Boolean = false
        var onDismissListener: DialogInterface.OnDismissListener? = null

        fun title(title: String): Builder {
            this.title = title
            return this
        }

        fun content(content: String): Builder {
            this.content = content
            return this
        }

        fun isShowProgressBar(isShowProgressBar: Boolean): Builder {
            this.isShowProgressBar = isShowProgressBar
            return this
        }

        fun isShowSureButton(isShowSureButton: Boolean): Builder {
            this.isShowSureButton = isShowSureButton
            return this
        }

        fun onDismissListener(onDismissListener: DialogInterface.OnDismissListener?): Builder {
            this.onDismissListener = onDismissListener
            return this
        }

        fun show(context: Context): StatusDialog {
            return StatusDialog().showDialog(context, this)
        }
    }

    fun showDialog(context: Context, builder: Builder): StatusDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.ab, null)

        // 设置标题
        if (builder.title.isNotEmpty()) {
            // An empty title leaves the layout's own title text as it is.
            view.findViewById<AppCompatTextView>(R.id.nk).text = builder.title
        }

        // 初始化视图
        messageView = view.findViewById(R.id.ls)
        messageView?.text = builder.content

        progressBar = view.findViewById(R.id.ho)
        // INVISIBLE rather than GONE keeps the view's space, so the layout does not shift when it
        // is toggled later.
        progressBar?.visibility =
            if (builder.isShowProgressBar) View.VISIBLE else View.INVISIBLE

        iconImageView = view.findViewById(R.id.t3)

        actionButton = view.findViewById(R.id.an)
        actionButton?.visibility =
            if (builder.isShowSureButton) View.VISIBLE else View.INVISIBLE

        // 创建并显示对话框
        val dialog = DeleteDialog.Builder(context)
            .setView(view)
            .setCancelable(false)
            .show()

        dialog.setOnDismissListener(builder.onDismissListener)

        // 设置按钮点击监听（确定按钮关闭对话框）
        actionButton?.setOnClickListener(DismissOnClickListener(dialog))

        // Returns the same instance, so Builder.show hands back the object whose view fields are
        // now set.
        return this
    }

    /**
     * Swaps the progress bar for the error icon. The button shows by default, so the user can
     * close the dialog.
     */
    fun showErrorState(message: String, showAction: Boolean = true) {
        messageView?.text = message
        iconImageView?.setImageResource(R.drawable.fx)
        iconImageView?.visibility = View.VISIBLE
        progressBar?.visibility = View.INVISIBLE
        actionButton?.visibility =
            if (showAction) View.VISIBLE else View.INVISIBLE
    }

    fun showSuccessState(message: String, showAction: Boolean = true) {
        messageView?.text = message
        iconImageView?.setImageResource(R.drawable.fy)
        iconImageView?.visibility = View.VISIBLE
        progressBar?.visibility = View.INVISIBLE
        actionButton?.visibility =
            if (showAction) View.VISIBLE else View.INVISIBLE
    }

    /**
     * When showProgress is true, the icon is GONE and the spinner is visible. When it is false,
     * the spinner is INVISIBLE and the icon shows with whatever image it last had.
     */
    fun updateState(message: String, showAction: Boolean = false, showProgress: Boolean = true) {
        messageView?.text = message
        actionButton?.visibility =
            if (showAction) View.VISIBLE else View.INVISIBLE
        if (showProgress) {
            progressBar?.visibility = View.VISIBLE
            iconImageView?.visibility = View.GONE
        } else {
            progressBar?.visibility = View.INVISIBLE
            iconImageView?.visibility = View.VISIBLE
        }
    }
}
