package com.dratalin

import androidx.annotation.StringRes

/** The app's string, for view models that read their labels unqualified. */
fun AppBaseViewModel.getString(@StringRes id: Int, vararg formatArgs: Any?): String =
    ResourceUtil.getString(this, id, *formatArgs)
