/*
 * Detects the soft keyboard showing or hiding by checking the height of the window's visible frame
 * on each global layout pass of the activity's decor view, and reports large changes to an
 * optional listener. The layout listener is added when the watcher is built and stays until
 * recycler() removes it.
 */
package com.dratalin

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class SoftKeyBoardWatcher(activity: Activity) {
    private val decorView: View = activity.window.decorView
    private var onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener? = null
    /**
     * Created lazily on first access in init, so recycler() removes the same instance that was
     * added.
     */
    private val mGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener by lazy {
        object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()
                decorView.getWindowVisibleDisplayFrame(r)
                val screenHeight = r.height()
                // The first layout only records a baseline and reports nothing.
                if (previousHeight == 0) {
                    previousHeight = screenHeight
                    return
                }
                if (previousHeight == screenHeight) {
                    return
                }
                // A drop of more than 200 px counts as showing, e.g. 1920 to 1100 reports 820.
                // Changes of 200 or less keep the old baseline.
                if (previousHeight - screenHeight > 200) {
                    onSoftKeyBoardChangeListener?.keyBoardShow(previousHeight - screenHeight)
                    previousHeight = screenHeight
                    return
                }
                if (screenHeight - previousHeight > 200) {
                    onSoftKeyBoardChangeListener?.keyBoardHide(screenHeight - previousHeight)
                    previousHeight = screenHeight
                    return
                }
            }
        }
    }
    private var previousHeight = 0
    init {
        decorView.viewTreeObserver.addOnGlobalLayoutListener(mGlobalLayoutListener)
    }
    fun recycler(){
        decorView.viewTreeObserver.removeOnGlobalLayoutListener(mGlobalLayoutListener)
    }
    fun setOnSoftKeyBoardChangeListener(listener: OnSoftKeyBoardChangeListener?) {
        onSoftKeyBoardChangeListener = listener
    }
    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)
        fun keyBoardHide(height: Int)
    }
}
