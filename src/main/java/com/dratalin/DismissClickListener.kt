/*
 * Dialog button listener whose onClick ignores the click and does nothing.
 */
package com.dratalin

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) = Unit
}
