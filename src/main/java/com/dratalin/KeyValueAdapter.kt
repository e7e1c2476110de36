/*
 * Binds SettingItem rows as label and value text in a RecyclerView list and reports row clicks to
 * the caller. Each bound row keeps its item in the view tag, which the holder's click handler
 * reads back. The callback receives the value text view, not the row.
 */
package com.dratalin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

class KeyValueAdapter(private val onItemClick: (View, SettingItem) -> Unit) : BaseBinder<SettingItem, KeyValueAdapter.KeyValueViewHolder>() {
    companion object {
        /**
         * Payload for a partial update that rewrites only the value text and leaves the label as
         * it is.
         */
        const val PAYLOADS_PARAM_VALUE = 1
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): KeyValueViewHolder {
        return KeyValueViewHolder(inflater.inflate(R.layout.ct, parent, false), onItemClick)
    }

    override fun onBindViewHolder(holder: KeyValueViewHolder, item: SettingItem) {
        holder.itemView.tag = item
        holder.tvLabel.text = item.label
        holder.tvValue.text = item.value
    }

    override fun onBindViewHolder(holder: KeyValueViewHolder, item: SettingItem, payloads: List<Any>) {
        // With no payloads the call goes to the base class. Otherwise only the first payload is
        // checked, and anything but PAYLOADS_PARAM_VALUE leaves the row unchanged.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, item, payloads)
        } else if (payloads[0] == PAYLOADS_PARAM_VALUE) {
            holder.tvValue.text = item.value
        }
    }

    class KeyValueViewHolder(view: View, private val onItemClick: (View, SettingItem) -> Unit) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val tvLabel: AppCompatTextView = view.findViewById(R.id.m9)
        val tvValue: AppCompatTextView = view.findViewById(R.id.wy)

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (v == itemView) {
                v.tag.let {
                    if (it is SettingItem) {
                        // 回调传入的是数值文本控件
                        onItemClick.invoke(tvValue, it)
                    }
                }
            }
        }
    }
}
