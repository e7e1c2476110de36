/*
 * Compares two snapshots of settings rows for DiffUtil. areItemsTheSame pairs rows across the
 * lists, and areContentsTheSame then decides whether a paired row must be rebound. Rows that are
 * not DiscernItem pair only when they are fully equal.
 */
package com.dratalin

import androidx.recyclerview.widget.DiffUtil

/**
 * 设置列表的差异比较：同 id 的行视为同一行，内容按 equals 比较
 */
class ItemDiffCallback(
    private val oldList: List<Any>, private val newList: List<Any>,
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        if (oldItem is DiscernItem && newItem is DiscernItem) {
            // Both the class and the id must match. Rows of two different DiscernItem classes that
            // share id 3 stay separate.
            return oldItem.javaClass == newItem.javaClass && oldItem.id == newItem.id
        }
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }
}
