/*
 * Binds a SettingItem's label and value text to a row, and on a tap hands the clicked row view and
 * that item to onItemClick.
 */
package com.dratalin.settings.adapter.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.dratalin.R
import com.dratalin.SettingItem
import com.dratalin.ViewIds

/**
 * 标签 + 值的设置行；点击时把行的 View 与数据交给 [onItemClick]
 */
class LabelWithValueBinder(private val onItemClick: (View, SettingItem) -> Unit) :
    ItemViewBinder<SettingItem, LabelWithValueBinder.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvLabel: TextView = itemView.findViewById(ViewIds.tvLabel)
        val tvValue: TextView = itemView.findViewById(ViewIds.tvValue)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_label_with_value, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SettingItem) {
        holder.tvLabel.text = item.label
        holder.tvValue.text = item.value
        // Each bind replaces the click listener, so a recycled row reports the item it shows now.
        holder.itemView.setOnClickListener { onItemClick(it, item) }
    }
}
