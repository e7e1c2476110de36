/*
 * Forwarding wrappers around SettingListUtil.findDataWithIndexById, in extension and plain form.
 * Each form has a SettingItem variant and a reified variant for other row types.
 */
package com.dratalin

import androidx.lifecycle.LiveData

/** [SettingListUtil.findDataWithIndexById] called on the list's LiveData. */
fun LiveData<ArrayList<DiscernItem>>.findDataWithIndexById(
    id: Int,
    item: SettingItem? = null,
    callback: (index: Int?, result: SettingItem?) -> Unit
) = SettingListUtil.findDataWithIndexById(this, id, item, callback)

/**
 * The reified type is fixed at the call site and decides which rows the lookup accepts.
 */
inline fun <reified T : DiscernItem> LiveData<ArrayList<DiscernItem>>.findDataWithIndexById(
    id: Int,
    item: T?,
    noinline callback: (index: Int?, result: T?) -> Unit
) = SettingListUtil.findDataWithIndexById(this, id, item, callback)

/** The same lookup with the list's LiveData first, as the device tab's view model calls it. */
@JvmName("findDataWithIndexByIdIn")
fun findDataWithIndexById(
    liveData: LiveData<ArrayList<DiscernItem>>,
    id: Int,
    item: SettingItem?,
    callback: (index: Int?, result: SettingItem?) -> Unit
) = SettingListUtil.findDataWithIndexById(liveData, id, item, callback)

@JvmName("findDataWithIndexByIdIn")
inline fun <reified T : DiscernItem> findDataWithIndexById(
    liveData: LiveData<ArrayList<DiscernItem>>,
    id: Int,
    item: T?,
    noinline callback: (index: Int?, result: T?) -> Unit
) = SettingListUtil.findDataWithIndexById(liveData, id, item, callback)
