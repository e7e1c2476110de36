/*
 * Formats string resources. A null owner, or any owner that is not an AndroidViewModel, falls back
 * to App.instance(), and formatArgs are spread into getString.
 */
package com.dratalin

import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel

object ResourceUtil {

    /** The app's string, read through the view model's application (the App itself otherwise). */
    fun getString(owner: Any?, @StringRes id: Int, vararg formatArgs: Any?): String {
        val app: Application = (owner as? AndroidViewModel)?.getApplication() ?: App.instance()
        return app.getString(id, *formatArgs)
    }
}
