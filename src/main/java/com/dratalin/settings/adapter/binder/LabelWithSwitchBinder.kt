/*
 * Binds LabelWithSwitch items to label-and-switch rows. A toggle by the user writes the new state
 * into the item before onCheckedChange runs, so a later rebind shows the same state.
 */
package com.dratalin.settings.adapter.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.dratalin.LabelWithSwitch
import com.dratalin.R
import com.dratalin.ViewIds

/**
 * 标签 + 开关的设置行；用户拨动开关时回调 [onCheckedChange]
 */
class LabelWithSwitchBinder(private val onCheckedChange: (LabelWithSwitch, Boolean) -> Unit) :
    ItemViewBinder<LabelWithSwitch, LabelWithSwitchBinder.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvLabel: TextView = itemView.findViewById(ViewIds.tvLabel)
        val switchCompat: SwitchCompat = itemView.findViewById(ViewIds.switchCompat)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_label_with_switch, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: LabelWithSwitch) {
        holder.tvLabel.text = item.label
        // 绑定时先去掉监听，避免设置状态时触发回调
        holder.switchCompat.setOnCheckedChangeListener(null)
        holder.switchCompat.isChecked = item.isChecked
        // The listener captures this item. Because each bind clears the old listener first, a
        // recycled row never reports to an item it no longer shows.
        holder.switchCompat.setOnCheckedChangeListener { _, isChecked ->
            item.isChecked = isChecked
            // The item already holds isChecked when the callback runs, so the callback can read
            // either value.
            onCheckedChange(item, isChecked)
        }
    }
}
