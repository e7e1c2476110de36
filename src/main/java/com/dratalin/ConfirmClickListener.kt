/*
 * Dialog button listener whose onClick ignores both arguments and does nothing.
 */
package com.dratalin

import android.content.DialogInterface

object ConfirmClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) = Unit
}
