/*
 * Turns popup menu clicks into a boolean callback. The ru item passes true and the tz item passes
 * false.
 */
package com.dratalin

import android.view.MenuItem
import android.widget.PopupMenu

class SelectionMenuItemListener(
    private val callback: (Boolean) -> Unit
) : PopupMenu.OnMenuItemClickListener {

    /**
     * Every click is reported as handled, and an unmatched item skips the callback.
     */
    override fun onMenuItemClick(item: MenuItem) =
        when (item.itemId) {
            R.id.ru -> {
                callback(true)
                true
            }

            R.id.tz -> {
                callback(false)
                true
            }

            else -> true
        }
}
