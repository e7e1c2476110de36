/*
 * Both public overloads end in the same inline find, which reports index and row together through
 * the callback.
 */
package com.dratalin

import androidx.lifecycle.LiveData

object SettingListUtil {

    /**
     * Finds the row with [id] in the list and hands its index and the row to [callback]; both are
     * null when no row has that id or the row is of another type. [item], when given and still in
     * the list, is the row meant.
     */
    fun findDataWithIndexById(
        liveData: LiveData<ArrayList<DiscernItem>>,
        id: Int,
        item: SettingItem? = null,
        callback: (index: Int?, result: SettingItem?) -> Unit
    ) = find(liveData, id, item, callback)

    /** Rows of another type ([LabelWithSwitch], [NetworkInfoBean]): the type comes from [item] or is given. */
    inline fun <reified T : DiscernItem> findDataWithIndexById(
        liveData: LiveData<ArrayList<DiscernItem>>,
        id: Int,
        item: T?,
        callback: (index: Int?, result: T?) -> Unit
    ) = find(liveData, id, item, callback)

    @PublishedApi
    internal inline fun <reified T : DiscernItem> find(
        liveData: LiveData<ArrayList<DiscernItem>>,
        id: Int,
        item: T?,
        callback: (index: Int?, result: T?) -> Unit
    ) {
        val list: List<DiscernItem> = liveData.value ?: emptyList()
        // An identity match wins over a plain id match: with ids [3, 7, 7] and item being the row
        // at index 2, the index is 2, not 1.
        var index = if (item != null && item.id == id) list.indexOfFirst { it === item } else -1
        if (index < 0) index = list.indexOfFirst { it.id == id }
        // getOrNull(-1) gives null, and as? T also turns a row of another type into null.
        val result = list.getOrNull(index) as? T
        if (result == null) callback(null, null) else callback(index, result)
    }
}
