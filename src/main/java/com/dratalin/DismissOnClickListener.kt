/*
 * Dismisses the wrapped dialog on any click; with a null dialog, clicks do nothing.
 */
package com.dratalin

import android.view.View

/**
 * 点击后关闭对话框的通用点击监听器
 */
class DismissOnClickListener(private val dialog: DeleteDialog?) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog?.dismiss()
    }
}
