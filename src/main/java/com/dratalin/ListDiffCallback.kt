/*
 * Lets DiffUtil compare two DiscernItem lists: items match by id, and their contents are unchanged
 * when the items are equal by equals.
 */
package com.dratalin

import androidx.recyclerview.widget.DiffUtil

class ListDiffCallback(
    private val oldList: List<DiscernItem>, private val newList: List<DiscernItem>,
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size
    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // getOrNull turns an out-of-range position into null, so two missing items or two null ids
        // count as the same item.
        return oldList.getOrNull(oldItemPosition)?.id == newList.getOrNull(newItemPosition)?.id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem: DiscernItem = oldList.getOrNull(oldItemPosition) ?: return false
        return oldItem == newList.getOrNull(newItemPosition)
    }

}
