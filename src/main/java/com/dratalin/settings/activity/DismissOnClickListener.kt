/*
 * Click handler that dismisses the wrapped DeleteDialog, ignoring which view was clicked.
 */
package com.dratalin.settings.activity

import android.view.View
import com.dratalin.DeleteDialog

class DismissOnClickListener(private val dialog: DeleteDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
