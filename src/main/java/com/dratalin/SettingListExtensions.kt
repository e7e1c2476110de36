package com.dratalin

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData

/** [SettingListUtil.findDataWithIndexById] called on the list's LiveData. */
fun LiveData<ArrayList<DiscernItem>>.findDataWithIndexById(
    id: Int,
    item: SettingItem? = null,
    callback: (index: Int?, result: SettingItem?) -> Unit
) = SettingListUtil.findDataWithIndexById(this, id, item, callback)

/** The app's string, for view models that read their labels unqualified. */
fun AppBaseViewModel.getString(@StringRes id: Int): String = ResourceUtil.getString(this, id)
