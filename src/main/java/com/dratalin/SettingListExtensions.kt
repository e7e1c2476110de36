package com.dratalin

import androidx.lifecycle.LiveData

/** [SettingListUtil.findDataWithIndexById] called on the list's LiveData. */
fun LiveData<ArrayList<DiscernItem>>.findDataWithIndexById(
    id: Int,
    item: SettingItem? = null,
    callback: (index: Int?, result: SettingItem?) -> Unit
) = SettingListUtil.findDataWithIndexById(this, id, item, callback)
