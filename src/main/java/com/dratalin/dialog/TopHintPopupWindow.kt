/*
 * Creates one full-width text popup on first use and reuses it. Each call updates the text and the
 * red or green background, then shows the popup at the top of parent's window until it is hidden.
 */
package com.dratalin.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

/**
 * 屏幕顶部的醒目提示（体温等），isRedColor 为 true 时红底，否则绿底
 */
class TopHintPopupWindow {

    private var mPopupWindow: PopupWindow? = null

    private var mTextView: TextView? = null

    fun showBodyTemperaturePopup(hint: String?, isRedColor: Boolean, context: Context?, parent: View) {
        // With a null context nothing happens, so a popup that is already showing keeps its old
        // text.
        context ?: return
        val textView = mTextView ?: TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 28f
            setTextColor(Color.WHITE)
            setPadding(0, 24, 0, 24)
            mTextView = this
        }
        textView.text = hint
        textView.setBackgroundColor(if (isRedColor) Color.rgb(0xE5, 0x39, 0x35) else Color.rgb(0x2E, 0x9D, 0x4F))
        val popupWindow = mPopupWindow ?: PopupWindow(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
            mPopupWindow = it
        }
        // A popup that is already showing is only updated in place. Showing needs parent attached
        // to a window, so a call made before attachment only changes the text.
        if (!popupWindow.isShowing && parent.windowToken != null) {
            popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0)
        }
    }

    fun hideBodyTemperaturePopup() {
        // Keeps the popup and its view for reuse; the next show call displays them again.
        mPopupWindow?.dismiss()
    }
}
